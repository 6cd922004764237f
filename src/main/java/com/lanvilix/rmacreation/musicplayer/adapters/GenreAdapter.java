/*
 * Shows genres as clickable rows. Each row gets the genre name, or "unknown" when the name is
 * empty, plus a background image and icon picked from its position. A tap opens that genre through
 * NavigationUtils.goToGenre with its id and name. updateDataSet replaces the contents of the list
 * held since construction and redraws every row.
 */
package com.lanvilix.rmacreation.musicplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.models.Genre;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flaviofaria.kenburnsview.KenBurnsView;

import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.ItemHolder> {

    /**
     * The list passed to the constructor, held directly; updateDataSet later changes its contents
     * in place.
     */
    private List<Genre> arraylist;
    private Activity context;

    public GenreAdapter(Activity context, List<Genre> list) {
        arraylist = list;
        this.context = context;
    }


    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView title;
        private KenBurnsView genreArt;
        private ImageView genreIcon;


        public ItemHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.genre_title);
            genreArt = (KenBurnsView) view.findViewById(R.id.genre_art);
            genreIcon = (ImageView) view.findViewById(R.id.genre_icon);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects the row's current place after
            // changes; a row with no position (the list is being refreshed) does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            NavigationUtils.goToGenre(context, arraylist.get(getAdapterPosition()).id, arraylist.get(getAdapterPosition()).name);

        }
    }


    @Override
    public GenreAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_geners, null);
        // create ViewHolder
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(GenreAdapter.ItemHolder holder, int position) {
        Genre localItem = arraylist.get(position);

        // An empty name shows "unknown" instead.
        if (!localItem.name.isEmpty()) {
            holder.title.setText(localItem.name);
        } else {
            holder.title.setText("unknown");
        }



        // With a null context no background or icon is set, so the row keeps whatever it showed
        // before.
        if (context != null) {

            // background and icon picked by position



            if (position % 3 == 0) {

                Glide.with(context).load(R.drawable.bcg_guiter2).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.genreArt);

                holder.genreIcon.setImageResource(R.drawable.ic_headphones);

            } else if (position % 5 == 0) {

                Glide.with(context).load(R.drawable.bg_one).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.genreArt);
                holder.genreIcon.setImageResource(R.drawable.ic_ipod);

            } else if ((position % 7) == 0) {

                Glide.with(context).load(R.drawable.gr_8).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.genreArt);
                holder.genreIcon.setImageResource(R.drawable.ic_guiter);

            } else if ((position % 11) == 0) {

                Glide.with(context).load(R.drawable.gr_7).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.genreArt);
                holder.genreIcon.setImageResource(R.drawable.ic_mic);

            } else if ((position % 13) == 0) {

                Glide.with(context).load(R.drawable.gr_9).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.genreArt);
                holder.genreIcon.setImageResource(R.drawable.ic_radio);

            } else {

                // Shares the radio icon with the 13 branch and differs only in background.
                Glide.with(context).load(R.drawable.bcg_guiter).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.genreArt);
                holder.genreIcon.setImageResource(R.drawable.ic_radio);
            }



        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * Copies the new items into the existing list instead of replacing the reference, so the list
     * passed at construction changes too. Every row is then redrawn.
     */
    public void updateDataSet(List<Genre> arraylist) {
        this.arraylist.clear();
        this.arraylist.addAll(arraylist);
        notifyDataSetChanged();
    }


}
