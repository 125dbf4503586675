package net.ixrimex.dailynichirenwisdom.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.ixrimex.dailynichirenwisdom.MainActivity;
import net.ixrimex.dailynichirenwisdom.R;

public class QuoteAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;
    private Context activity;

    public QuoteAdapter(Context context, List items, Context activity) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty, but getItem and getView still assume a non-null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (row == null) {
            // A new row is inflated only when there is no recycled view to reuse.
            row = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.items_list_layout, parent, false);
        }

        // Set the item's Text to the TextView, then prepare
        // the onClickListener for the deleteBtn
        final TextView textView = (TextView)row.findViewById(R.id.targetText);
        textView.setText(this.items.get(position));

        ImageView deleteBtn = (ImageView) row.findViewById(R.id.deleteBtn);

        // The listener is set again on every bind, so a recycled row always acts on its current
        // text.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called when the delete button is pressed.
                // Tell MainActivity to remove this Text
                ((MainActivity)activity).removeTarget(textView.getText().toString(), true);
            }
        });

        // Return the view
        return row;
    }
}
