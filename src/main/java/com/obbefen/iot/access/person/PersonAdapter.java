/*
 * RecyclerView adapter that shows each Person as a row with a face image and a name. It reads
 * straight from the list given to the constructor and keeps that list by reference, so the
 * caller's changes appear only after the adapter is notified. Face images load through Glide and
 * fall back to a default avatar. A click or long click on a row is forwarded, with the row view
 * and its Person, to optional listeners set through the two setters.
 */
package com.obbefen.iot.access.person;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obbefen.iot.access.R;

import java.util.List;

class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonViewHolder> {

    private List<Person> persons;
    private Context context;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public PersonAdapter(Context context, List<Person> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.obbefen_item_person, parent, false);
        return new PersonViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        // The click lambdas below capture this person, so a click reports the person bound at this
        // position, even if the list changes later without a rebind.
        Person person = persons.get(position);
        String name = person.getName();
        String facePath = person.getFacePath();

        holder.nameView.setText(name);

        // A non-empty path is loaded; a null or empty path takes the else branch.
        if (!TextUtils.isEmpty(facePath)) {
            Glide.with(holder.itemView)
                    .load(facePath)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    // 加载失败时显示默认头像
                    .error(R.drawable.obbefen_img_avatar)
                    .fitCenter()
                    .into(holder.faceView);
        } else {
            // Clearing first cancels any load still pending on a recycled holder, which could
            // otherwise later replace the default avatar with a previous row's face.
            Glide.with(holder.itemView).clear(holder.faceView);
            holder.faceView.setImageResource(R.drawable.obbefen_img_avatar);
        }

        // 添加点击事件
        holder.itemView.setOnClickListener(v -> onItemClick(holder, person, v));
        // 注册长点击事件
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder, person, v));
    }

    /**
     * The view argument is ignored; listeners get the holder's item view instead.
     */
    private void onItemClick(PersonViewHolder holder, Person person, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.itemView, person);
        }
    }

    private boolean onItemLongClick(PersonViewHolder holder, Person person, View view) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(holder.itemView, person);
        }
        // Returns false even after a listener ran, so the long click is reported as not consumed.
        return false;
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    static class PersonViewHolder extends RecyclerView.ViewHolder {
        ImageView faceView;
        TextView nameView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            faceView = (ImageView) itemView.findViewById(R.id.person_face);
            nameView = (TextView) itemView.findViewById(R.id.person_name);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View itemView, Person person);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View itemView, Person person);
    }
}
