/*
 * Shows the stored angels as a vertical list of inflated rows and keeps an in-memory list that
 * runs parallel to the rows. Tapping a row asks for confirmation, then removes it from the view,
 * from ServiceDataSource and from the list. loadAngels rebuilds everything from the data source
 * and needs onCreateView to have run first, because that is where ll and welcome are set. The
 * welcome text is visible only while the list is empty.
 */
package com.zalrenor.myangels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainScreen extends Fragment implements View.OnClickListener {


    LinearLayout ll;
    LayoutInflater vi;
    public TextView welcome;
    List<ContactHolder> angels = new ArrayList<ContactHolder>();
    /**
     * Mirrors angels.size() after every add or delete.
     */
    public int angelsCounter = 0;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_screen, container, false);

        ll = (LinearLayout)v.findViewById(R.id.container);
        vi =  LayoutInflater.from(getActivity());
        welcome = (TextView) v.findViewById(R.id.welcome);

        return v;
    }

    public void loadAngels(){

        // Clearing both the list and the rows before reloading keeps them in step and stops rows
        // being duplicated on repeat calls.
        angels.clear();
        ll.removeAllViews();
        // The inflater is fetched again from the current activity each time the list is rebuilt.
        vi =  LayoutInflater.from(getActivity());
        List<ContactHolder> chl = ServiceDataSource.getAllAngels();
        for (int i =0; i<chl.size(); i++){
            addContact(chl.get(i));
        }

    }


    /**
     * The argument is ignored; the count always comes from the list size.
     */
    public  void angelsCounter(int i){
        angelsCounter = angels.size();
        Log.d("Angels Counter", String.valueOf(angelsCounter));

        // With a count of 0 the welcome text is shown, and with 1 or more it is hidden; the
        // visibility test avoids setting the same state twice.
        if (angelsCounter<1 && welcome.getVisibility()!=View.VISIBLE) {
            welcome.setVisibility(View.VISIBLE);
        } if (angelsCounter>0 && welcome.getVisibility()== View.VISIBLE){
            welcome.setVisibility(View.GONE);
        }

    }

    public void addContact(ContactHolder ch){
        View v = vi.inflate(R.layout.angel, null);
        // Each row has a fixed height of 300 pixels and fills the container's width.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        TextView tvName = (TextView) v.findViewById(R.id.name);
        TextView tvNumber = (TextView) v.findViewById(R.id.number);
        tvName.setText(ch.name);
        tvNumber.setText(ch.number);
        ch.setView(v);
        angels.add(ch);
        AUtil.setFontTextView(getActivity(), v, R.id.name);
        // The tag holds the contact so that showPopUp and deleteAngel can recover it from the
        // tapped row.
        v.setTag(ch);
        v.setClickable(true);
        v.setOnClickListener(this);
        ll.addView(v);
        angelsCounter(1);
    }

    public List<ContactHolder> getAngels(){
        return angels;
    }

    @Override
    public void onClick(View v) {
        showPopUp(v);
    }

    public void deleteAngel(View v){

        ContactHolder ch = (ContactHolder) v.getTag();
        ll.removeView(v);
        // The stored angel is removed by its pid, and the row and list entry go with it.
        ServiceDataSource.deleteAngel(ch.pid);
        angels.remove(ch);
        angelsCounter(-1);
    }

    private void showPopUp(View v){

        ContactHolder ch = (ContactHolder) v.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("MyAngels")
                .setMessage(getActivity().getString(R.string.areyousure) + ch.name + "?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletion happens only after OK; Cancel just closes the dialog.
                        deleteAngel(v);

                        dialogInterface.dismiss();

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                });
        AlertDialog ad = builder.create();
        ad.show();
    }

}
