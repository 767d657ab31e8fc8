/*
 * Callback taking a tab position and amount; implementors must also be Parcelable.
 */
package com.norriria.recharge;

import android.os.Parcelable;

public interface RecyclerViewSubmitListener extends Parcelable {
    void onSubmit(int tabPosition,String amount);
}
