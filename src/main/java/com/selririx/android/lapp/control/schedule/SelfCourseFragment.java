/*
 * Lets the user pick a subject from their own saved list or type a new one, and returns it as the
 * "value" result to the calling activity. The list is a JSON array of names in preferences under a
 * per-user key. initData reads it to fill the ListView, and refreshShare reads it to append a
 * newly chosen name. Both a list tap and the button end in chooseSubject, which sets the result,
 * saves the name and finishes the activity.
 */
package com.selririx.android.lapp.control.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selririx.R;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lib.bootstrap.button.BootstrapButton;
import com.selririx.android.lib.utils.ShareUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.Validate;

import java.util.ArrayList;
import java.util.List;

public class SelfCourseFragment extends BaseFragment{
    private ListView subjectView;
    private BootstrapButton self_km_btn;
    private EditText self_km_txt;


    /**
     * Built in initView, so for user id 42 it is "l_user_course_42"; initView must run before
     * initData.
     */
    private String user_course_key;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_course_self,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            initView();
            initData();} catch (Exception e){
            e.printStackTrace();
            ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
        }
    }

    private void initView() {
        user_course_key = "l_user_course_#userId".replaceAll("#userId", app.getCurrentUser().getId() + "");
        subjectView = fList(R.id.subject_self_list);
        self_km_btn = (BootstrapButton) f(R.id.self_km_btn);
        self_km_btn.setOnClickListener(new OkClick());
        self_km_txt = fE(R.id.self_km_txt);
        subjectView.setOnItemClickListener(new ItemClick());
    }

    class OkClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            submitSelfKm();
        }
    }

    private void submitSelfKm(){
        // After a valid name the button stays disabled because the activity finishes; it is
        // re-enabled only when the name is rejected.
        self_km_btn.setEnabled(false);
        String sName = self_km_txt.getText().toString();
        if(Validate.isEmpty(sName)){
            self_km_btn.setEnabled(true);
            ToastUtils.makeTextShort(activity,R.string.kb_self_c_name);
        } else{
            chooseSubject(sName);
        }
    }


    private void initData() {
        List<String> subjects = getSubjects();
        // A null parse result shows an empty list.
        String[] subs = subjects == null ? new String[]{} : subjects.toArray(new String[subjects.size()]);
        ArrayAdapter<String> subAry = new ArrayAdapter<String>(activity, R.layout.item_self_subject, R.id.item_subject_name, subs);
        subjectView.setAdapter(subAry);
    }

    class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The name is read from the row's own TextView, which has the same id the adapter
            // fills.
            TextView name = (TextView)v.findViewById(R.id.item_subject_name);
            chooseSubject(name.getText()+"");
        }
    }

    public void chooseSubject(String name){
        Intent intent = new Intent();
        intent.putExtra("value", name);
        // The result is set before finish so the caller receives it.
        activity.setResult(Activity.RESULT_OK , intent);
        refreshShare(name.toString());
        activity.finish();
    }

    private List<String> getSubjects(){
        // Returns whatever fastjson parses from the stored string; both callers handle a null
        // result.
        return JSON.parseArray(ShareUtils.getString(activity, user_course_key), String.class);
    }

    private void refreshShare(String name){
        List<String> subjects = getSubjects();
        if(subjects == null){
            subjects = new ArrayList<>();
        }
        // The duplicate check is exact: choosing a listed name rewrites nothing, while a new name
        // is appended at the end and the whole list saved.
        if(!subjects.contains(name)){
            subjects.add(name);
            ShareUtils.save(activity, user_course_key, JSON.toJSONString(subjects));
        }

    }

}
