/*
 * Adapts a list of SuggestionItem objects to list rows, with one recycled row layout per
 * suggestion type. getItemViewType maps each item to its type's ordinal. getView inflates that
 * type's layout when no view is recycled, fills ordinary rows through bindView and bindQueryText,
 * and attaches a click handler that passes the item at that position to the
 * SuggestionClickListener. The list is replaced as a whole through setSuggestions, and until that
 * call the adapter reports zero rows.
 */
package com.evririo.lockscreen.plugins.search.suggestions;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;

import java.util.List;

public class SuggestionsAdapter extends BaseAdapter {

    /**
     * Application context, so the adapter keeps no Activity alive; it is used to inflate rows and
     * load strings.
     */
    private Context mContext;

    /**
     * Set only by setSuggestions; null until then, which getCount treats as an empty list.
     */
    private List<SuggestionItem> suggestions;

    private SuggestionClickListener listener;

    public SuggestionsAdapter(Context context, SuggestionClickListener listener) {
        super();
        this.mContext = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (suggestions != null) ? suggestions.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Assumes setSuggestions has supplied a list and pos lies in 0..getCount()-1.
        return suggestions.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // It's just a plain List of suggestions with no identification
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per SuggestionType constant, so every ordinal from getItemViewType falls
        // in 0..count-1 and each type gets its own pool of recycled views.
        SuggestionType[] types = SuggestionType.values();
        return types.length;
    }

    @Override
    public int getItemViewType(int position) {
        return suggestions.get(position).getType().ordinal();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        // Empty and clear-history rows have fixed content, so a recycled view of the same type is
        // returned unchanged.
        if (viewType == SuggestionType.EMPTY.ordinal()) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.suggestion_empty_item_layout, parent, false);
            }
        } else if (viewType == SuggestionType.CLEAR_HISTORY.ordinal()) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.suggestion_clear_history_item_layout, parent, false);
            }
        } else {
            // TODO optimize to showing only view that changed
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.suggestion_item_layout, parent, false);
            }
            // Ordinary rows are rebound on every call because a recycled view still shows the
            // previous item.
            bindView(convertView, suggestions.get(position));
        }

        // empty rows are not clickable
        if (viewType != SuggestionType.EMPTY.ordinal()) {
            // The handler reads the list at click time, so after setSuggestions it reports
            // whatever item now sits at this position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SuggestionItem suggestion = suggestions.get(position);
                    listener.handleSuggestionClick(suggestion);
                }
            });
        }

        return convertView;
    }

    private void bindView(View view, SuggestionItem suggestion) {
        SuggestionViewHolder vh = (SuggestionViewHolder) view.getTag();
        // When the view's tag holds no holder, a new one is built by finding the title and icon
        // children by id.
        if (vh == null) {
            vh = new SuggestionViewHolder();

            vh.titleView = (TextView) view.findViewById(com.facebook.R.id.title);
            vh.iconView = (ImageView) view.findViewById(com.facebook.R.id.icon);
        }

        switch (suggestion.getType()) {
            case TRENDING:

                bindQueryText(suggestion, vh.titleView);

                vh.iconView.setVisibility(View.VISIBLE);
                break;

            case HISTORY:

                bindQueryText(suggestion, vh.titleView);
                vh.iconView.setImageResource(R.drawable.ic_query_builder_black_18dp);
                vh.iconView.setVisibility(View.VISIBLE);
                break;

            case SEARCH_WEB:

                // The query is formatted into the search_for_message string and parsed as HTML, so
                // markup in that string styles the text around the query.
                Spanned spanned = Html.fromHtml(mContext.getString(R.string.search_for_message, suggestion.getQuery()));
                vh.titleView.setText(spanned, TextView.BufferType.SPANNABLE);
                vh.iconView.setVisibility(View.VISIBLE);
                vh.iconView.setImageResource(R.drawable.ic_search_black_18dp);
                
                break;
                
            case WEB_AUTOCOMPLETE:
                bindQueryText(suggestion, vh.titleView);
                
                // Autocomplete rows show text only; GONE removes the icon from the layout instead
                // of leaving blank space.
                vh.iconView.setVisibility(View.GONE);
                break;
                
            default:
                // Any other type shows the raw query with the item's own icon drawable.
                vh.titleView.setText(suggestion.getQuery());
                vh.iconView.setImageDrawable(suggestion.getIcon());
                vh.iconView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void bindQueryText(SuggestionItem suggestion, TextView view) {
        // Bolds the part of the query after the typed text: search text "app" and query "apple"
        // give a span from index 3 to 5, so "le" is bold. The search text must be no longer than
        // the query.
        if ((suggestion.getSearchText() != null) && (suggestion.getQuery() != null)) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(suggestion.getQuery());
            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), suggestion.getSearchText().length(), suggestion.getQuery().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        } else {
            view.setText(suggestion.getQuery());
        }
    }

    public void setSuggestions(List<SuggestionItem> suggestionList) {
        suggestions = suggestionList;
        // notifyDataSetChanged makes the list re-read getCount and rebuild the visible rows from
        // the new list.
        SuggestionsAdapter.this.notifyDataSetChanged();
    }
    
    private class SuggestionViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
