/*
 * A constructor stores the asset name in the arguments, and onCreate reads it back. onCreateView
 * then inflates the layout, reads the asset line by line and places the parsed HTML in its
 * TextView.
 */
package com.elvania.mmm;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows a text asset, named when the fragment is constructed, rendered as HTML with clickable
 * links. The name is kept in the arguments, so the framework can recreate the fragment.
 */
public class TextFragment extends Fragment {
    static final String ARG_FILE_NAME = "file_name";
    View rootView;
    private String file_name;

    /**
     * The framework recreates fragments through this no-argument constructor, relying on the saved
     * arguments for the file name.
     */
    public TextFragment() {
    }

    public TextFragment(String filename) {
        Bundle args = new Bundle();
        args.putString(ARG_FILE_NAME, filename);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding the name; a fragment made with the empty constructor and given
        // no arguments has none to read here.
        file_name = getArguments().getString(ARG_FILE_NAME);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView =
                inflater.inflate(R.layout.fragment_text, container, false);

        String line;
        BufferedReader bufferedReader = null;
        StringBuilder txt_Content = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getContext().getAssets().open(file_name)));
            // Line endings dropped by readLine are put back as '\n'.
            while ((line = bufferedReader.readLine()) != null) {
                txt_Content.append(line);
                txt_Content.append('\n');
            }
        } catch (IOException e) {
            Toast.makeText(getContext(), "Error reading file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            // Set in finally, so after a read error the view shows any text read before the
            // failure.
            TextView tv = rootView.findViewById(R.id.file_text);
            tv.setText(Html.fromHtml(txt_Content.toString()));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return rootView;

    }
}
