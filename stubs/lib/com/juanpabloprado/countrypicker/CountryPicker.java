/*
 * Stand-in for the CountryPicker library (com.juanpabloprado.countrypicker), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: a support DialogFragment, built in code, showing a title and a list of
 * the countries the JDK knows (Locale.getISOCountries(), sorted by display name). A tap calls
 * the listener with the country's name and ISO code; the app dismisses the dialog itself.
 */
package com.juanpabloprado.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    /** Not kept across re-creation: a re-created picker simply has no listener. */
    private CountryPickerListener mListener;

    public static CountryPicker getInstance(String dialogTitle, CountryPickerListener listener) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        picker.mListener = listener;
        return picker;
    }

    public CountryPicker() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is drawn by the view below, so the window's own title is left out.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        String text = getArguments() == null ? null : getArguments().getString(ARG_TITLE);
        title.setText(text == null ? "" : text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(pad, pad, pad, pad / 2);
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final List<String[]> countries = loadCountries();
        ListView list = new ListView(context);
        list.setAdapter(new CountryAdapter(countries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    String[] country = countries.get(position);
                    mListener.onSelectCountry(country[0], country[1]);
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** {name, code} pairs, sorted by name in the default locale. */
    private static List<String[]> loadCountries() {
        List<String[]> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry();
            countries.add(new String[]{name == null || name.isEmpty() ? code : name, code});
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });
        return countries;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static final class CountryAdapter extends BaseAdapter {
        private final List<String[]> mCountries;

        CountryAdapter(List<String[]> countries) {
            mCountries = countries;
        }

        @Override
        public int getCount() {
            return mCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return mCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row;
            if (convertView instanceof TextView) {
                row = (TextView) convertView;
            } else {
                Context context = parent.getContext();
                row = new TextView(context);
                int pad = dp(context, 16);
                row.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            row.setText(mCountries.get(position)[0]);
            return row;
        }
    }
}
