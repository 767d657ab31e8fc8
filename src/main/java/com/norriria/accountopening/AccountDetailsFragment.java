/*
 * Shows the stored extra details of one account as table rows and, when enabled, downloads that
 * account's term-deposit certificate as a PDF. onCreateView reads the account number from the
 * "args" argument, fills the table from the database detail string and decides whether to show the
 * download button. A click starts DownloadFileAsynTask. It posts the device UUID, app key and
 * account number to the certificate endpoint, writes the returned body to app-specific external
 * storage and opens the file through a FileProvider URI.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountDetailsFragment extends Fragment {
	DatabaseHelper mHelper;
	HelperFunctions mhelperFn;
	List<Map<String, String>> detailsList;
	String rawData, appKey, url,macID, acno;
	Button certificateDownload;
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account_details_fragment_layout, container, false);
		detailsList = new ArrayList<>();

		mHelper=new DatabaseHelper(getActivity());
		mhelperFn = new HelperFunctions(getActivity());

		TableLayout ll =(TableLayout)view.findViewById(R.id.detailsTableLayout);
		certificateDownload = (Button)view.findViewById(R.id.downloadTermDepositDoc);

		String ip =  getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip+"/term-deposit/certificate-pdf/";
		macID = mhelperFn.getUUID();
		// getArguments() must hold an "args" string, because this account number keys both
		// database lookups and the download request.
		acno = getArguments().getString("args");

		SharedPreferences pref = getActivity().getSharedPreferences("impskey",Context.MODE_PRIVATE);
		String IsFixedDepositActive = pref.getString("IsFixedDepositActive","0");
		String  IsRecurringDepositActive = pref.getString("IsRecurringDepositActive","0");
		String IsCumulativeDepositActive = pref.getString("IsCumulativeDepositActive","0");
		String IsCertificateAvailable = mHelper.isCertificateAvailable(acno);
		// The button becomes visible only when at least one deposit flag in the "impskey"
		// preferences is "1" and the database reports a certificate for this account as "1".
		// Otherwise it keeps the visibility set in the layout.
		if ((TextUtils.equals(IsFixedDepositActive,"1") || TextUtils.equals(IsRecurringDepositActive,"1") || TextUtils.equals(IsCumulativeDepositActive,"1")) && TextUtils.equals(IsCertificateAvailable,"1")){
			certificateDownload.setVisibility(View.VISIBLE);
		}

		rawData = mHelper.getAccountExtraDetails(acno);
		Log.e("AccountDetailsFragment","#"+rawData);
		// Entries are separated by "^" and each label is split from its value by ":", so
		// "Branch:Main^Rate:7.5" gives two rows. The caret is escaped because split takes a regex.
		String[] splitData = rawData.split("\\^");

		for(String temp : splitData){

			Log.e("First Split",temp);
			String[] nodes = temp.split(":");
			TextView tv,tv2;
			TableRow row= new TableRow(getActivity());
			TableRow.LayoutParams lp = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT);

			row.setPadding(0, 20, 0, 0);
			lp.setMargins(0, 6, 0, 3);
			row.setLayoutParams(lp);

			tv=new TextView(getActivity());
			tv2=new TextView(getActivity());


			tv.setTextSize(16);

			tv.setPadding(40,6,0,3);

			tv2.setTextSize(16);
			tv2.setPadding(40,6,0,3);
			tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
			tv2.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
			tv2.setSingleLine(false);
			String txtkey = "", txtval = "";
			// Index 0 is the label and every later index writes nodes[1], so only the first two
			// parts count. An entry with no colon leaves the value empty, and a value containing
			// ":" keeps only the text before it.
			for(int i = 0; i < nodes.length; i++){
				if(i == 0){
					tv.setText(nodes[0].trim());
					txtkey = nodes[0].trim();

				} else {
					tv2.setText(nodes[1].trim());
					txtval = nodes[1].trim();
				}
			}
			row.addView(tv);
			row.addView(tv2);
			// The row that goes into the table comes from createRowforAcDetail, which takes the
			// value first and the label second.
			ll.addView(mhelperFn.createRowforAcDetail(txtval, txtkey));
			//Adding horizontal separator
			View v = new View(getActivity());
			v.setLayoutParams(new
					TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, 2));
			v.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.divider, null));
			ll.addView(v);


		}
		Log.e("detailslist",detailsList.toString());
		certificateDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This argument order fixes the indexes read in doInBackground: 0 is the URL, 1
				// the UUID, 2 the app key and 3 the account number.
				new DownloadFileAsynTask().execute(url, macID, appKey, acno);
			}
		});
		return view;
	}

	class DownloadFileAsynTask extends AsyncTask<String,Void,String>{
		private ProgressDialog Dialog = new ProgressDialog(getActivity(),R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getActivity().getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(getActivity());

			List<NameValuePair> listParams = new ArrayList<>();
			listParams.add(new BasicNameValuePair("mac_id", params[1]));
			listParams.add(new BasicNameValuePair("appKey", params[2]));
			listParams.add(new BasicNameValuePair("acc_no", params[3]));

			String responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			Dialog.dismiss();
			Log.e("RESPONSE", "'" + s);

			// A plain-text "error" or "empty" reply means failure. Any other body is taken to be
			// the PDF content itself.
			if (s.trim().equalsIgnoreCase("error")) {
				Toast.makeText(getActivity(), R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();

			} else if(s.trim().equalsIgnoreCase("empty")){
				Toast.makeText(getActivity(), R.string.file_download_error, Toast.LENGTH_SHORT).show();

			} else {

				// The timestamp makes each download a new file, so earlier copies are kept. For
				// example, account 1234 gives ACCOUNT_CERTIFICATE1234_<millis>.pdf.
				File sampleDir = new File(getActivity().getExternalFilesDir(null), "ACCOUNT_CERTIFICATE"+acno+"_"+System.currentTimeMillis()+".pdf");
				try {

					FileOutputStream fos = new FileOutputStream(sampleDir);
					// The response arrives as a String of one char per byte (ISO-8859-1) and is
					// turned back into the same bytes.
					byte[] contentInBytes = s.getBytes("ISO-8859-1");

					fos.write(contentInBytes);
					fos.flush();
					fos.close();

					Toast.makeText(getActivity(), R.string.download_complete, Toast.LENGTH_SHORT).show();
					openFile(sampleDir);


				} catch (Exception e) {
					// If the write fails, the stack trace is printed and the method returns. The
					// completion toast and openFile are skipped because they come after the write
					// inside the try.
					e.printStackTrace();
				}



			}

		}
		public void openFile(File url) {

			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The authority must be the package name plus ".provider". The content URI, together
			// with the read-permission flag, lets the viewer app read a file held in this app's
			// storage.
			Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", url);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Check what kind of file you are trying to open, by comparing the url with extensions.
			if (url.toString().contains(".pdf")) {
				// PDF file
				intent.setDataAndType(fileUri, "application/pdf");
			} else {
				intent.setDataAndType(fileUri, "*/*");
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// resolveActivity returns null when no installed app handles the type, so the Intent
			// is started only if some app can receive it.
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_application_found, Toast.LENGTH_SHORT).show();
				// Could not open the file
			}

		}
	}
}
