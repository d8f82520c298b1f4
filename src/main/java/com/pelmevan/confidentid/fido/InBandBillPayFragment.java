/*
 * Shows a host activity's bill list as an expandable list and offers a form for creating a new
 * bill, switching between the two panels by toggling their visibility. The host activity serves
 * two roles: it receives requests through OnBPSubmitListener, and it owns ibBillersName, the list
 * the adapter displays. Loading names, expanding a group or tapping a child each ask the host for
 * data. The host then pushes results back through refreshBillList, updateBillNames or
 * onFinishCreateBill. The chosen start date lives in the year, month and day fields, with the
 * month kept 1-based, and is sent as yyyyMMdd.
 */
package com.pelmevan.confidentid.fido;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InBandBillPayFragment extends Fragment implements  DatePickerDialog.OnDateSetListener {

    /**
     * Callbacks the host activity must implement. The fragment only starts requests through them
     * and expects results to come back through its package-level methods.
     */
    public interface OnBPSubmitListener {
        void OnBeginCreateBill(double amount, String name, String cycle, String startdate);
        void OnBeginGetBillNames();
        void OnBeginGetBillDetail(String billName, int position);
    }

    public void onBackPressed() {

    }

    InBandBillPayActivity mActivity;
    /**
     * Start date chosen for the new bill; month is 1-based (1 to 12), unlike Calendar and
     * DatePicker.
     */
    int year, month, day;
    TabLayout tabLayout;
    LinearLayout layoutCreateBill;
    LinearLayout layoutBillList;
    ExpandableListView expListView;
    private EditText edtBillName;
    private EditText edtAmount;
    EditText startDate;
    PayeeExpandableListAdapter listAdapter;
    private Spinner cycle;

    OnBPSubmitListener mListener;

    /**
     * Binds mListener to the host activity; a host that does not implement OnBPSubmitListener
     * fails here with a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnBPSubmitListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBPSubmitListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ib_bill_pay, container, false);
        // The cast requires the host to be InBandBillPayActivity, whose ibBillersName list feeds
        // both the adapter and the expand listener.
        mActivity = (InBandBillPayActivity)getActivity();

        layoutBillList = rootView.findViewById(R.id.layout_bill_list);
        // The fragment opens on the bill list with the creation form hidden.
        layoutBillList.setVisibility(View.VISIBLE);

        layoutCreateBill = rootView.findViewById(R.id.layout_create_bill);
        layoutCreateBill.setVisibility(View.GONE);

        // add biller button
        Button btnAddBiller = rootView.findViewById(R.id.btn_add_biller);
        btnAddBiller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutBillList.setVisibility(View.GONE);
                layoutCreateBill.setVisibility(View.VISIBLE);
            }
        });

        // back button
        Button btnBack= rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutBillList.setVisibility(View.VISIBLE);
                layoutCreateBill.setVisibility(View.GONE);
            }
        });

        // init list view
        expListView = rootView.findViewById(R.id.expandableListViewPayees);
        expListView.setGroupIndicator(null);
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Expanding group i asks the host for that bill's detail, matched by name and
                // position; nothing happens while the host list is null or the bill has no name.
                List<BillPayItem> bplist = mActivity.ibBillersName;
                if (bplist == null) return;
                BillPayItem bp = bplist.get(i);
                if (bp.getName() != null) {
                    mListener.OnBeginGetBillDetail(bp.getName(), i);
                }
            }
        });

        listAdapter = new PayeeExpandableListAdapter(getActivity(), mActivity.ibBillersName);
        expListView.setAdapter(listAdapter);

        // new bill input fields
        edtBillName = rootView.findViewById(R.id.editTextBillName);
        edtAmount = rootView.findViewById(R.id.editTextBillAmount);

        startDate = rootView.findViewById(R.id.editBillDate);
        final Calendar ca = Calendar.getInstance();
        year = ca.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so March (2) is stored as 3; the date field then shows it
        // zero-padded, e.g. month 3, day 5 as "03/05/" followed by the year.
        month = ca.get(Calendar.MONTH)+1;
        day = ca.get(Calendar.DAY_OF_MONTH);
        String s = String.format("%02d/%02d/%04d", month, day, year);
        startDate.setText(s);

        cycle = rootView.findViewById(R.id.spinner_cycle);
        String[] cyclelist = getResources().getStringArray(R.array.array_cycle);
        // Spinner adapter with separate layouts for the closed spinner and its dropdown rows; both
        // reuse convertView when one is supplied.
        ArrayAdapter cycleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, cyclelist){

            @Override
            public View getDropDownView(int position, View convertView,ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater il = getActivity().getLayoutInflater();
                    v = il.inflate(R.layout.spinner_dropdown_item_sh, null);
                }
                TextView tv = v.findViewById(R.id.TextView01);
                tv.setText(cyclelist[position]);


                // Dropdown rows alternate backgrounds: even positions are white, odd positions
                // light gray.
                if (position % 2 == 0) {
                    tv.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    tv.setBackgroundColor(getResources().getColor(R.color.dxc_lightgray));
                }

                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater il = getActivity().getLayoutInflater();
                    v = il.inflate(R.layout.spinner_text, null);
                }
                TextView tv = v.findViewById(R.id.TextView01);
                tv.setText(cyclelist[position]);

                return v;
            }

        };
        ImageButton calButton = rootView.findViewById(R.id.calButton);
        calButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEdtDateSelected();
            }
        });
        cycle.setAdapter(cycleAdapter);
        cycle.setPrompt("Please Select Bill Cycle");

        Button submitRequest = rootView.findViewById(R.id.submitBilRQ);
        submitRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; Double.valueOf below throws NumberFormatException for
                // text that is not a number, and this handler does not catch it.
                if (edtAmount.getText().toString().isEmpty() || edtBillName.getText().toString().isEmpty() ) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Incomplete input data.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }
                String select = (String)cycle.getSelectedItem();
                // Sends the date as yyyyMMdd built from the fields, not from the text box, so
                // month 3, day 5 becomes the year followed by "0305".
                String date = String.format("%04d%02d%02d", year, month, day);
                Log.d("BILLPAY", date);
                mListener.OnBeginCreateBill(Double.valueOf(edtAmount.getText().toString()),
                        edtBillName.getText().toString(), select, date);

            }
        });

        this.loadBillList();

        return rootView;
     }

    /**
     * Issues the name request, then rebuilds the list from whatever mActivity.ibBillersName holds
     * as soon as that call returns.
     */
    void loadBillList() {
        mListener.OnBeginGetBillNames();
        // rebuild the list view with the current bill names
        refreshBillList();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int selectedyear, int selectedmonth, int selectedday) {
        year = selectedyear;
        month = selectedmonth + 1;
        day = selectedday;
        startDate.setText(new StringBuilder().append(selectedmonth + 1).append("/").append(selectedday).append("/").append(selectedyear));
    }

    /**
     * Opens a date picker that starts at today's date, not at the date already chosen; the
     * fragment receives the result in onDateSet.
     */
    public void onEdtDateSelected() {
        final Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(getActivity(), this, currentYear, currentMonth, currentDay);
        dp.show();
    }

    /**
     * Called after a bill is created: reloads the names, clears the form and returns to the list
     * panel.
     */
    void onFinishCreateBill() {
        loadBillList();
        resetNewBill();
        layoutBillList.setVisibility(View.VISIBLE);
        layoutCreateBill.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the adapter rather than notifying the old one. Expanding each group fires the
     * group-expand listener, so every refresh requests details for all named bills.
     */
    public void refreshBillList() {
        listAdapter = new PayeeExpandableListAdapter(getActivity(), mActivity.ibBillersName);
        expListView.setAdapter(listAdapter);
        for(int i=0; i < listAdapter.getGroupCount(); i++)
            expListView.expandGroup(i);
    }

    /**
     * Restores the form defaults: empty fields, first cycle entry and today's date.
     */
    void resetNewBill() {
        edtAmount.setText("");
        edtBillName.setText("");
        cycle.setSelection(0);
        final Calendar ca = Calendar.getInstance();
        year = ca.get(Calendar.YEAR);
        month = ca.get(Calendar.MONTH) + 1;
        day = ca.get(Calendar.DAY_OF_MONTH);
        String s = String.format("%02d/%02d/%04d", month, day, year);
        startDate.setText(s);

    }

    /**
     * Because the adapter keeps the list reference it was given, set() here also changes that
     * list, normally the host's ibBillersName.
     */
    void updateBillNames(int i, BillPayItem billPayItem) {
        listAdapter.updatePayees(i, billPayItem);
    }


    /**
     * Expandable adapter over BillPayItem entries: each bill is a group whose header shows the
     * name, with one child row showing amount, cycle and start date.
     */
    class PayeeExpandableListAdapter extends BaseExpandableListAdapter {

        private Context _context;
        private List<BillPayItem>  _listData;

        /**
         * Appends entries to the shared list and redraws the view.
         */
        void addPayees(ArrayList<BillPayItem> bplist) {
            for (int i=0; i<bplist.size(); i++) {
                _listData.add(bplist.get(i));
            }
            notifyDataSetChanged();
        }

        public PayeeExpandableListAdapter(Context context, List<BillPayItem> listData) {
            this._context = context;
            _listData = listData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // childPosition is ignored because every group has a single child.
            return  _listData.get(groupPosition);
        }

        /**
         * Every child gets id 0; with hasStableIds returning false, the list does not rely on
         * these ids.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final BillPayItem data = (BillPayItem) getChild(groupPosition, childPosition);

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.ib_billpay_payees_list_item, null);
            }

            LinearLayout l = convertView.findViewById(R.id.childview);
            // Tapping the detail row requests the same bill detail as expanding its group.
            l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.OnBeginGetBillDetail(data.getName(), groupPosition);

                }
            });

            TextView billinfo = (TextView) convertView
                    .findViewById(R.id.textViewPayeeBillInfo);

            // Fields that are null or empty are left out of the detail text.
            String info = "";
            String amount = data.getAmount();
            if (amount != null && amount.length() > 0) {
                info += "<b>Amount:</b> $" + amount + "<br>";
            }
            String cycle = data.getCycle();
            if (cycle != null && cycle.length() > 0) {
                info += "<b>Cycle:</b> " + cycle + "<br>";
            }
            // start date is stored as yyyyMMdd
            String fulldate = data.getStartDate();
            if (fulldate != null && fulldate.length() > 0) {
                // The value is split 4+2+rest into year, month and day and shown as
                // month/day/year; a value shorter than six characters throws
                // StringIndexOutOfBoundsException.
                String year = fulldate.substring(0, 4);
                String month = fulldate.substring(4, 6);
                String day = fulldate.substring(6);
                String date = month + "/" + day + "/" + year;
                info += "<b>Start Date:</b> " + date;
            }

            billinfo.setText(info);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return  _listData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups, but getGroup and getChild do not check for null.
            if (_listData != null)
                return this._listData.size();
            return 0;
        }

        void updatePayees(int pos, BillPayItem item) {
            _listData.set(pos, item);
            notifyDataSetChanged();
        }


        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            BillPayItem headerTitle = (BillPayItem) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.ib_billpay_payees_list_group, null);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setText(headerTitle.getName());

            RelativeLayout r = convertView.findViewById(R.id.layoutPayeesListGroup);
            r.setBackgroundColor(getContext().getColor(R.color.dxc_yellow));

            ImageView image = convertView.findViewById(R.id.expandableIcon);
            // The arrow icon follows the expanded state: up when open, down when closed.
            if (isExpanded) {
                image.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_expand_up));
            } else {
                image.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_expand_more));
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
