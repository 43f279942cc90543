/*
 * Shows the load-failure layout. Its reload button first removes the fragment and then calls the
 * optional listener, so the screen can start loading again.
 */
package me.onehome.map.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.onehome.map.R;

/** The error overlay: tapping it removes it and asks the screen to load again. */
public class LoadFailFragment extends Fragment {

    public interface OnReLoadListener {
        void onReload();
    }

    /**
     * The listener is held only in a field, so a fragment the system rebuilds after recreation has
     * none, and a tap then only removes the overlay.
     */
    private OnReLoadListener onReLoadListener;

    public void setOnReloadListener(OnReLoadListener onReLoadListener) {
        this.onReLoadListener = onReLoadListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_fail, container, false);
        view.findViewById(R.id.reloadBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(LoadFailFragment.this).commitAllowingStateLoss();
                // A missing listener is allowed; the tap then only hides the overlay.
                if (onReLoadListener != null)
                    onReLoadListener.onReload();
            }
        });
        return view;
    }
}
