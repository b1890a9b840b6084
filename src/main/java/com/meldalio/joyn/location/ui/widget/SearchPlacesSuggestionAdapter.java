/*
 * Shows Places autocomplete predictions in a widget that requires a CursorAdapter, without using a
 * cursor. The count, item ids and rows are read from a prediction buffer that setData supplies,
 * and getView does all row building. bindView and newView therefore go unused. Rows are recycled
 * through a ViewHolder that each new row stores in its own tag.
 */
package com.meldalio.joyn.location.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.meldalio.joyn.R;

public class SearchPlacesSuggestionAdapter extends CursorAdapter {

    /**
     * Null until setData is called, so getCount reports 0 until then; getItemId, getPrediction and
     * getView assume it is set.
     */
    private AbstractDataBuffer<AutocompletePrediction> dataBuffer;

    public SearchPlacesSuggestionAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public int getCount() {
        if (dataBuffer == null) {
            return 0;
        } else {
            return dataBuffer.getCount();
        }
    }

    @Override
    public Cursor getItem(int position) {
        // Returns a new wrapper with no backing cursor on every call; callers read predictions
        // with getPrediction instead.
        return new CursorWrapper(null);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the place id's hash, so it follows the prediction and not its position
        // in the list.
        return dataBuffer.get(position).getPlaceId().hashCode();
    }

    public AutocompletePrediction getPrediction(int position) {
        return dataBuffer.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_places_suggestion, parent, false);
            holder = new ViewHolder(listItemView);
            convertView = listItemView;
        } else {
            // Each new row stores its ViewHolder in its tag, so a recycled row gives its holder
            // back here.
            holder = (ViewHolder) convertView.getTag();
        }

        AutocompletePrediction prediction = dataBuffer.get(position);
        holder.bind(prediction);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    public void setData(AutocompletePredictionBuffer dataBuffer) {
        this.dataBuffer = dataBuffer;
        // Makes the list ask for getCount and getView again with the new buffer.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        @BindView(R.id.tv_title)
        TextView title;
        @BindView(R.id.tv_subtitle)
        TextView subtitle;

        public ViewHolder(View view) {
            view.setTag(this);
            ButterKnife.bind(this, view);
        }

        public void bind(AutocompletePrediction prediction) {
            // A null style means the matched part of the text is not highlighted.
            title.setText(prediction.getPrimaryText(null));
            subtitle.setText(prediction.getSecondaryText(null));
        }
    }
}
