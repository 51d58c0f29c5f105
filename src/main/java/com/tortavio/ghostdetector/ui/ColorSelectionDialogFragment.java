/*
 * Shows a two-column grid of six color swatches in a dialog and reports the pick back to the
 * fragment that created it. Create it through getInstance, because that sets the target fragment
 * that onDismiss calls. A swatch tap records the swatch's adapter position as selectedTheme, marks
 * the result OK and dismisses. Any other dismissal keeps the RESULT_CANCELED set in onCreate.
 * onDismiss then hands resultCode and selectedTheme directly to the target's onActivityResult
 * under COLOR_REQUEST_CODE.
 */
package com.tortavio.ghostdetector.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.ghostdetector.R;
import com.tortavio.ghostdetector.utils.SharedPrefUtils;

public class ColorSelectionDialogFragment extends DialogFragment {

    public static final String TAG = "ColorSelectionDialogFragment";

    /**
     * Starts as the stored theme read from SharedPrefUtils in onCreate, and selectColor replaces
     * it with the tapped swatch's position, 0 to 5.
     */
    public int selectedTheme;
    public int resultCode;

    public final void selectColor(int theme) {
        selectedTheme = theme;
        resultCode = Activity.RESULT_OK;
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled is the default, so a back press or a touch outside, which dismiss without
        // going through selectColor, reaches the caller as RESULT_CANCELED.
        resultCode = Activity.RESULT_CANCELED;
        selectedTheme = SharedPrefUtils.getTheme(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_color_selection, container, false);
        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        // Two columns and six swatches lay out as three rows.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(new ColorAdapter());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Intent data = new Intent();
        data.putExtra(MainActivity.KEY_THEME_ID, selectedTheme);
        // Runs on every dismissal, whether or not a swatch was picked, so the caller gets a
        // callback each time the dialog closes.
        getTargetFragment().onActivityResult(MainFragment.COLOR_REQUEST_CODE, resultCode, data);
    }

    public static ColorSelectionDialogFragment getInstance(Fragment parentFragment) {
        ColorSelectionDialogFragment myDialogFragment = new ColorSelectionDialogFragment();
        myDialogFragment.setTargetFragment(parentFragment, MainFragment.COLOR_REQUEST_CODE);
        return myDialogFragment;
    }


    public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        /**
         * The order here fixes which position each drawable reports to selectColor: index 0 is
         * circle_color_main and index 5 is circle_color_grey. getItemCount returns this array's
         * length, 6.
         */
        public final int[] colorResIds = new int[]{R.drawable.circle_color_main, R.drawable.circle_color_orange,
                R.drawable.circle_color_green, R.drawable.circle_color_blue, R.drawable.circle_color_red, R.drawable.circle_color_grey};

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_color, parent, false);
            return new ColorViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            holder.swatch.setImageResource(colorResIds[position]);
            // The position is read at click time through getAdapterPosition rather than captured
            // from the bind argument, so a recycled holder reports its current slot.
            holder.swatch.setOnClickListener(view -> selectColor(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return colorResIds.length;
        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.colorView);
        }
    }
}
