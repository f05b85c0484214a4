/*
 * Binds NoteForList notes to RecyclerView rows with decoded preview text, a time label and
 * icon-font badges for privacy, reminder and flying status. Each bind first resets the row with
 * setDefaultProperty, then turns on only the badges the note needs. This keeps recycled rows from
 * carrying another note's badges. A row tap reports its position and privacy flag to an optional
 * listener, and setDatas swaps the list without sending any change notification.
 */
package com.sellarel.feifeinote.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.bean.note.NoteForList;
import com.sellarel.feifeinote.utils.DecodeNoteResource;

import java.util.List;

public class NotelistAdapterr extends RecyclerView.Adapter<NotelistAdapterr.NoteListViewholder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private Typeface mTypeface;
    private List<NoteForList> mDatas;
    private View mView;
    /**
     * Set on each bind to the note being bound. The click handler reads mDatas instead, because
     * this field has moved on by the time a tap happens.
     */
    private NoteForList mNote;

    private mItemClickListener mListener;

    public void setmOnItemClickListener(mItemClickListener onItemClickListener){
        this.mListener = onItemClickListener;
    }

    public NotelistAdapterr(Context context, List<NoteForList> datas) {
        this.mDatas = datas;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        }
    }

    @Override
    public NoteListViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        mView = mInflater.inflate(R.layout.note_list_item, parent, false);
        NoteListViewholder holder = new NoteListViewholder(mView);
        return holder;
    }

    @Override
    public void onBindViewHolder(NoteListViewholder holder, final int position) {
        this.mNote = mDatas.get(position);
        holder.note_content.setText(DecodeNoteResource.decodeContentToString(mNote.getContentPreview()));

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The privacy flag is read from mDatas at click time, using the position
                    // captured when the row was bound.
                    mListener.onItemClick(position, mDatas.get(position).isPrivacy());
                }
            }
        });

        holder.note_time.setText(mNote.human());

        // Runs before the flag checks. Without it, a recycled row that last showed a private note
        // would keep its content hidden for a public one.
        setDefaultProperty(holder);

        // A private note hides its text with INVISIBLE, which keeps the row's height, and shows
        // the lock badge and lock overlay in its place.
        if (mNote.isPrivacy()) {
            holder.note_lock.setVisibility(View.VISIBLE);
            holder.note_content.setVisibility(View.INVISIBLE);
            holder.note_lock_status.setVisibility(View.VISIBLE);
        }
        if (mNote.isRemind()) {
            holder.note_remind.setVisibility(View.VISIBLE);
        }
        if (mNote.isFlying()) {
            holder.note_flying.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores a row's default state: all three badges gone, content visible, and the icon font
     * applied to every badge view.
     */
    public void setDefaultProperty(NoteListViewholder holder) {
        holder.note_lock.setTypeface(mTypeface);
        holder.note_remind.setTypeface(mTypeface);
        holder.note_flying.setTypeface(mTypeface);

        holder.note_lock.setVisibility(View.GONE);
        holder.note_content.setVisibility(View.VISIBLE);
        holder.note_lock_status.setVisibility(View.GONE);
        holder.note_remind.setVisibility(View.GONE);
        holder.note_flying.setVisibility(View.GONE);
    }

    /**
     * Replaces the backing list only, so the RecyclerView shows the new items after the caller
     * sends a notify call.
     */
    public void setDatas(List<NoteForList> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class NoteListViewholder extends RecyclerView.ViewHolder {
        private TextView note_content;
        private TextView note_time;
        private TextView note_lock;
        private TextView note_remind;
        private TextView note_flying;
        private RelativeLayout note_lock_status;
        private FrameLayout linearLayout;

        public NoteListViewholder(View itemView) {
            super(itemView);
            note_content = (TextView) itemView.findViewById(R.id.note_content);
            linearLayout = (FrameLayout) itemView.findViewById(R.id.note_list_item);
            note_time = (TextView) itemView.findViewById(R.id.note_time);
            note_lock = (TextView) itemView.findViewById(R.id.note_lock);
            note_remind = (TextView) itemView.findViewById(R.id.note_remind);
            note_flying = (TextView) itemView.findViewById(R.id.note_flying);
            note_lock_status = (RelativeLayout) itemView.findViewById(R.id.note_lockStatus);
        }
    }

    public interface mItemClickListener{
        public void onItemClick(int position,boolean isPrivacy);
    }

}
