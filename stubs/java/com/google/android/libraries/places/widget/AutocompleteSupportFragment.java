/*
 * Stand-in for the Google Places SDK's autocomplete fragment (the SDK is not served here): a text
 * field and a clear button. Confirming the typed text with the keyboard's Done action hands the
 * listener a Place whose address is that text and whose name is its first part (before any comma),
 * as a business is named apart from its address, with the fields that were asked for; it suggests
 * nothing.
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private EditText input;
    private List<Place.Field> placeFields = Arrays.asList(Place.Field.values());
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        input = new EditText(getContext());
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener((view, actionId, event) -> {
            String text = input.getText().toString().trim();
            if (listener != null && !text.isEmpty()) {
                // Unlike SDK place ids, this id comes from the lowercased text, so the same text
                // always gives the same id.
                String id = "place-" + Integer.toHexString(text.toLowerCase().hashCode());
                listener.onPlaceSelected(new Place(placeFields.contains(Place.Field.ID) ? id : null,
                        placeFields.contains(Place.Field.NAME) ? text.split(",")[0].trim() : null,
                        placeFields.contains(Place.Field.ADDRESS) ? text : null));
            }
            return true;
        });
        ImageButton clear = new ImageButton(getContext());
        clear.setId(R.id.places_autocomplete_clear_button);
        clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clear.setContentDescription("Clear");
        clear.setOnClickListener(view -> setText(""));
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(clear);
        return layout;
    }

    public void setPlaceFields(List<Place.Field> fields) {
        placeFields = fields;
    }

    public void setHint(CharSequence hint) {
        input.setHint(hint);
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener placeSelectionListener) {
        listener = placeSelectionListener;
    }
}
