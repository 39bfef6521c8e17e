/*
 * Fragment with no UI: onCreateView returns null, so adding it places no view in its container.
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FeedbackSuporteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        return null;
    }
}
