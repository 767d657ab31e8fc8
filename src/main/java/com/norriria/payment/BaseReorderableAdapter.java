/*
 * Adds drag-to-reorder to a list adapter. A long press starts a platform drag whose local state is
 * a shared Reference holding the hidden row and its start position. Entering another row moves the
 * gap there, and a drop passes the start and drop positions to the subclass's move and then
 * refreshes the list.
 */
package com.norriria.payment;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class BaseReorderableAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		if (view == null) {
			
			int type = getItemViewType(position);
			
			view = createView(parent, type);
			
			view.setOnDragListener(new View.OnDragListener() {
				@Override
				public boolean onDrag(View dstView, DragEvent event) {
					Reference<View> ref = (Reference<View>)event.getLocalState();
					final View srcView = ref.reference;
					
					switch (event.getAction()) {
						// Shows the row that was hidden and hides this one, so the gap follows the
						// pointer.
						case DragEvent.ACTION_DRAG_ENTERED: {
							srcView.setVisibility(View.VISIBLE);
							dstView.setVisibility(View.INVISIBLE);
							ref.reference = dstView;
						} break;
						
						case DragEvent.ACTION_DROP: {
							// ref.position still holds the position recorded at long press, so the
							// move goes from that start to the row under the drop.
							move(ref.position, ((AdapterView<?>)parent).getPositionForView(dstView));
							notifyDataSetChanged();
						} break;
						
						case DragEvent.ACTION_DRAG_ENDED: {
							srcView.post(new Runnable() {
								@Override public void run() {
									srcView.setVisibility(View.VISIBLE);
								}
							});
						} break;
					}
					
					return true;
				}
			});
			
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View view) {
					final Reference<View> ref = new Reference<View>(view);
					ref.position = ((AdapterView<?>)parent).getPositionForView(view);
					notifyDataSetChanged();
					
					view.post(new Runnable() {
						@Override
						public void run() {
							ClipData data = ClipData.newPlainText("", "");
							View.DragShadowBuilder sb = new View.DragShadowBuilder(view);
							view.startDrag(data, sb, ref, 0);
						}
					});
					
					return true;
				}
			});
		}
		
		bindView(view, position);
		
		return view;
	}
	
	
	protected abstract View createView(ViewGroup parent, int viewType);
	protected abstract void bindView(View view, int position);
	protected abstract void move(int srcIndex, int dstIndex);
	
	
	private class Reference<T> {
		T reference;
		int position;
		
		
		public Reference(T value) {
			reference = value;
		}
	}
}
