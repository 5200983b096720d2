/*
 * Runs the daily sign-in page: a month calendar that marks days with sign records, the user's
 * point total, a sign button and a list of starter tasks. When a user is logged in, onStart loads
 * this month's records and the totals together through initDate, then fetches finished tasks to
 * grey their rows and toast the unfinished ones. Paging the calendar requests that month's records
 * if it is not in the future. The button either opens login, whose success result triggers the
 * same reload, or posts the sign-in and updates the label, total and today's cell. One preload
 * dialog is shared by all these requests.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.constant.UserConstant;
import com.ixvira.fftm.library.KCalendar;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.PointsRecordModel;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.DateUtil;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

public class CheckActivity extends Activity {
    /**
     * Page type and name passed to the page-view log in onCreate and to the button log on sign-in.
     */
    private static final String pageType = "activity";
    private static final String pageName = "daily_sign";
    @ViewInject(R.id.popupwindow_calendar)
    private KCalendar calendar;
    @ViewInject(R.id.calendar_month)
    private TextView calendar_month;

    /**
     * Two requests run on first load (month history and total points), and each flips this flag
     * when it ends. Only the second to finish dismisses the preload dialog. initDate sets it back
     * to false for each such pair, and a month lookup alone dismisses on its own.
     */
    private boolean isAllFinish;
    /**
     * Current year and 0-based month, set by initDate and read by the calendar listener to skip
     * future months; both stay 0 until initDate runs, so until then the listener returns early for
     * every month.
     */
    private int currYear;
    private int currMonth;
    /**
     * Today's date as the calendar view reports it, taken in init; a successful sign-in highlights
     * this cell.
     */
    Date date;
    @ViewInject(R.id.tv_no_login)
    private View noLoginView;
    @ViewInject(R.id.ll_my_points)
    private View myPointsView;
    @ViewInject(R.id.tv_my_point)
    private TextView myPointsText;
    @ViewInject(R.id.btn_sign)
    private Button sign;
    private FFApplication mContext;
    private PreloadDialog dialog;
    /**
     * Values from the last successful total-points reply. A totalPoint of 0 makes onStart reload;
     * todayPoint is the reward offered today, and 0 makes the sign button do nothing.
     */
    private int totalPoint;
    private int todayPoint;
    /**
     * Starter tasks by task code with their names; onCreate fills it once and each completed task
     * found in onStart is removed, so what is left is what the reminder toast lists.
     */
    private Map<Integer,String>  newActTipsMap= new HashMap<Integer,String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        mContext = (FFApplication) getApplicationContext();
        dialog = new PreloadDialog(this, true);
        // Injection must run before init, which reads the injected calendar and month label.
        ViewUtils.inject(this);
        LogUtils.writePvLog(pageName, pageType);
        init();
        newActTipsMap.put(103,"收藏商品");
        newActTipsMap.put(102,"搜索商品");
        newActTipsMap.put(101,"注册登录");
        newActTipsMap.put(105,"查看热门分类");
        newActTipsMap.put(104,"查看热门专题");

    }


    @Override
    protected void onStart() {
        super.onStart();
        // A userId above 0 is treated as logged in.
        if (mContext.userId > 0) {
            noLoginView.setVisibility(View.GONE);
            myPointsView.setVisibility(View.VISIBLE);
            // Reloads only while no total has been received, so coming back after a load does not
            // refetch; a real total of 0 refetches on every start.
            if (totalPoint == 0) {
                dialog.show();
                initDate();
            }
            //将做完的任务反灰掉
            CheckService.getQuest(mContext.userId,mContext.sid,new BaseVollyListener(){
                @Override
                public void onResponse(String response) {
                    FFResponse<List<PointsRecordModel>> ffResponse = JSONUtils.toObject(
                            response, new TypeReference<FFResponse<List<PointsRecordModel>>>() {});
                    if(ffResponse!=null&&"success".equals(ffResponse.status)){
                        // Each completed task greys its row and leaves the reminder map; a type
                        // with no row or map entry changes neither.
                        for(PointsRecordModel model:ffResponse.data){
                            resetRecords(model.type);
                            newActTipsMap.remove(model.type);
                        }
                        // E.g. with tasks 102 and 103 done, three entries remain and the toast
                        // gives the count three followed by their names in the map's iteration
                        // order.
                        if(newActTipsMap.size()>0){
                            StringBuilder sb = new StringBuilder("有个").append(newActTipsMap.size()).append("新手任务还未完成：");
                            Set<Map.Entry<Integer, String>> tips = newActTipsMap.entrySet();
                            for(Map.Entry<Integer, String> tip:tips){
                                sb.append(tip.getValue()).append(" ");
                            }
                            ToastUtils.showLongToast(mContext,sb.toString());
                        }
                    }

                }
            });
        } else {
            sign.setText("签到赚积分");
            noLoginView.setVisibility(View.VISIBLE);
            myPointsView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a task code to its row's four views and marks the row done: icon swapped, name and
     * status greyed, status text set, points hidden. Codes 101 to 105 map to rows 5, 1, 4, 2 and
     * 3; any other code leaves imageView null, so nothing changes.
     */
    private void resetRecords(int type) {
        ImageView imageView=null;
        TextView nameView = null;
        TextView pointsView =null;
        TextView statusView =null;
        switch (type) {
            case 101://注册登录
                imageView = (ImageView)findViewById(R.id.iv_act_5);
                nameView = (TextView)findViewById(R.id.tv_act_5);
                pointsView = (TextView)findViewById(R.id.tv_act_point5);
                statusView = (TextView)findViewById(R.id.tv_act_point_ri5);
                break;
            case 102://搜索商品
                imageView = (ImageView)findViewById(R.id.iv_act_1);
                nameView = (TextView)findViewById(R.id.tv_act_1);
                pointsView = (TextView)findViewById(R.id.tv_act_point1);
                statusView = (TextView)findViewById(R.id.tv_act_point_ri1);
                break;
            case 103://收藏商品
                imageView = (ImageView)findViewById(R.id.iv_act_4);
                nameView = (TextView)findViewById(R.id.tv_act_4);
                pointsView = (TextView)findViewById(R.id.tv_act_point4);
                statusView = (TextView)findViewById(R.id.tv_act_point_ri4);
                break;
            case 104://查看热门专题
                imageView = (ImageView)findViewById(R.id.iv_act_2);
                nameView = (TextView)findViewById(R.id.tv_act_2);
                pointsView = (TextView)findViewById(R.id.tv_act_point2);
                statusView = (TextView)findViewById(R.id.tv_act_point_ri2);
                break;
            case 105://查看热门分类
                imageView = (ImageView)findViewById(R.id.iv_act_3);
                nameView = (TextView)findViewById(R.id.tv_act_3);
                pointsView = (TextView)findViewById(R.id.tv_act_point3);
                statusView = (TextView)findViewById(R.id.tv_act_point_ri3);
                break;
            default:
                break;
        }
        if(imageView != null){
            int grayColor =CheckActivity.this.getResources().getColor(R.color.gray_dark);
            imageView.setImageResource(R.drawable.ic_points_act_done);
            nameView.setTextColor(grayColor);
            statusView.setTextColor(grayColor);
            statusView.setText("√已完成");
            pointsView.setVisibility(View.GONE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any started activity returning
        // a login success triggers the full reload.
        if (resultCode == UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC) {
            dialog.show();
            noLoginView.setVisibility(View.GONE);
            myPointsView.setVisibility(View.VISIBLE);
            initDate();
        }

    }

    /**
     * Sets the month label from the calendar view's own month and listens for month changes, each
     * of which fetches that month's records.
     */
    private void init() {
        calendar_month.setText(calendar.getCalendarYear() + "年"
                + calendar.getCalendarMonth() + "月");
        date = calendar.getThisday();

        // 监听所选中的日期
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

            public void onCalendarDateChanged(int year, int month) {
                calendar_month.setText(year + "年" + month + "月");
                //点到了现在之后的日期，不用操作了
                if (year > currYear || year == currYear && month > currMonth + 1) {
                    return;
                }
                // This local shadows the calendar field, so the view is not touched here.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                // The 1-based month put into the 0-based field names the following month, and day
                // 0 of that rolls back to the last day of the shown month, e.g. month 3 gives
                // April 0, that is March 31.
                calendar.set(Calendar.MONTH, month);

                calendar.set(Calendar.DAY_OF_MONTH, 0);//设为本月0
                String end = DateUtil.getDate(calendar).toString();

                // Once the previous read has resolved the fields to the month's last day, day 1 is
                // the first of that same month, e.g. March 1.
                calendar.set(Calendar.DAY_OF_MONTH, 1);//设为本月1
                String start = DateUtil.getDate(calendar).toString();
                dialog.show();
                getPointsHistory(start, end);
            }
        });

    }

    /**
     * Fetches sign records between two date strings and highlights each record's day on the
     * calendar; failures only toast. Both the error and success paths end with the shared
     * finish-flag step, so the dialog closes however the request ends.
     */
    public void getPointsHistory(String start, String end) {
        //获取月签到记录
        CheckService.getMonthSignHistory(mContext.userId, mContext.sid, start, end,
                new BaseVollyListener(mContext) {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        super.onErrorResponse(err);
                        if (isAllFinish) {
                            dialog.dismiss();
                        }
                        isAllFinish = true;
                    }

                    @Override
                    public void onResponse(String result) {
                        if (TextUtils.isEmpty(result)) {
                            ToastUtils.showShortToast(mContext, "获取积分历史失败");
                        } else {
                            FFResponse<List<PointsRecordModel>> response =
                                    CheckService.toObject(result,
                                            new TypeReference<FFResponse<List<PointsRecordModel>>>() {

                                            });
                            if (response == null) {
                                ToastUtils.showShortToast(mContext, "获取积分历史失败");
                            } else if ("success".equals(response.status)) {
                                // Each record marks the cell named by its createTime's date
                                // string; several records on one day mark the same cell.
                                for (PointsRecordModel pointModel : response.data) {
                                    //日历显示
                                    calendar.setCalendarDayBgColor(DateUtil.getDate(pointModel.createTime).toString(),
                                            R.drawable.calendar_date_focused);
                                }
                            } else {
                                ToastUtils.showShortToast(mContext, "获取积分历史失败,"
                                        + response.error);
                            }
                        }
                        if (isAllFinish) {
                            dialog.dismiss();
                        }
                        isAllFinish = true;
                    }
                });
    }


    /**
     * Resets the finish flag, stores the current year and month, then starts both first-load
     * requests: records from the first of this month up to today, and the point totals.
     */
    private void initDate() {
        // 默认显示本月分页数据
        isAllFinish = false;
        Calendar calendar = Calendar.getInstance();
        currYear = calendar.get(Calendar.YEAR);
        currMonth = calendar.get(Calendar.MONTH);
        // end is taken before the day is changed, so it is today, not month end; on March 17 the
        // range is March 1 to March 17.
        String end = DateUtil.getDate(calendar).toString();

        calendar.set(Calendar.DAY_OF_MONTH, 1);//设为本月1
        String start = DateUtil.getDate(calendar).toString();
        getPointsHistory(start, end);
        //获取总积分（当日）
        CheckService.totalPointsWithNext(mContext.userId, mContext.sid,
                new BaseVollyListener(mContext) {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        super.onErrorResponse(err);
                        if (isAllFinish) {
                            dialog.dismiss();
                        }
                        isAllFinish = true;
                    }

                    @Override
                    public void onResponse(String result) {
                        if (TextUtils.isEmpty(result)) {
                            ToastUtils.showShortToast(mContext, "获取积分历史失败");
                        } else {
                            FFResponse<Map<String, Integer>> response =
                                    CheckService.toObject(result,
                                            new TypeReference<FFResponse<Map<String, Integer>>>() {

                                            });
                            if (response == null) {
                                ToastUtils.showShortToast(mContext, "请求失败");
                            } else if ("success".equals(response.status)) {
                                // Values unbox from the reply map. todaySign is today's reward,
                                // and 0 is read as already signed, so the button shows
                                // tomorrowSign and turns grey.
                                totalPoint = response.data.get("totalPoints");
                                myPointsText.setText(String.valueOf(totalPoint));
                                todayPoint = response.data.get("todaySign");
                                if (todayPoint == 0) {
                                    sign.setText("明日签到   +" + String.valueOf(response.data.get("tomorrowSign")));
                                    sign.setBackgroundResource(R.drawable.bg_btn_gray);
                                } else {
                                    sign.setText("今日签到   +" + todayPoint);
                                }
                            } else {
                                ToastUtils.showShortToast(mContext, "请求失败," + response.error);
                            }
                        }
                        if (isAllFinish) {
                            dialog.dismiss();
                        }
                        isAllFinish = true;
                    }
                });
    }

    /**
     * One handler for every bound view, dispatched by id through the xUtils click binding set up
     * in onCreate.
     */
    @OnClick({R.id.calendar_last_month, R.id.calendar_next_month,
            R.id.btn_sign, R.id.btn_back, R.id.tv_get_goods, R.id.tv_sign_tips})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_get_goods:
                startActivity(new Intent(CheckActivity.this, PointsMallGoodsActivity.class));
                break;
            case R.id.btn_sign:
                if (mContext.userId <= 0) {//任务跳转登录
                    // The login screen reports back through onActivityResult, which reloads the
                    // page on success.
                    startActivityForResult(new Intent(CheckActivity.this, LoginActivity.class),
                            1);
                } else {
                    // A zero reward means today is already signed, so the click does nothing.
                    if (todayPoint != 0) {
                        dialog.show();
                        // type is 1 when the app's channel is in the activity channel list,
                        // otherwise 0; it is sent with the sign-in and chooses the total shown
                        // after success.
                        int type = mContext.actChannelList.indexOf(mContext.channel) >= 0 ? 1 : 0;
                        //点击签到
                        CheckService.check(mContext.userId, type,
                                mContext.sid, new BaseVollyListener(mContext) {
                                    @Override
                                    public void onErrorResponse(VolleyError err) {
                                        super.onErrorResponse(err);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onResponse(String result) {
                                        if (TextUtils.isEmpty(result)) {
                                            ToastUtils.showShortToast(mContext, "签到失败");
                                        } else {
                                            FFResponse<Integer> response = CheckService.toObject
                                                    (result,
                                                            new TypeReference
                                                                    <FFResponse<Integer>>() {

                                                            });
                                            if (response == null) {
                                                // 无法解析的响应不提示
                                            } else if ("success".equals(response
                                                    .status)) {
                                                // data is the points granted; above 0 the label
                                                // switches to the next reward it returns, while 0 or
                                                // less means already signed today. Both cases grey
                                                // the button and mark today on the calendar.
                                                if (response.data > 0) {
                                                    ToastUtils.showShortToast(mContext, "签到成功");
                                                    sign.setText("明日签到   +" + String.valueOf
                                                            (response.data));
                                                    // For type 1 with no total received, a fixed value
                                                    // is shown and the first-sign dialog opens;
                                                    // otherwise the shown total is the cached total plus
                                                    // today's reward, e.g. 40 + 5 shows 45, with no
                                                    // refetch.
                                                    if(type == 1&&totalPoint==0){
                                                        myPointsText.setText(String.valueOf(101));
                                                        showTipsDialog();
                                                    }else{
                                                        myPointsText.setText(String.valueOf
                                                                (totalPoint + todayPoint));
                                                    }
                                                } else {
                                                    ToastUtils.showShortToast(mContext, "今日已签到");
                                                }
                                                sign.setBackgroundResource(R.drawable.bg_btn_gray);
                                                calendar.setCalendarDayBgColor(date,
                                                        R.drawable.calendar_date_focused);
                                            } else {
                                                ToastUtils.showShortToast(mContext, "签到失败," +
                                                        response.error);
                                            }
                                        }
                                        // The sign-in request is not part of the first-load pair,
                                        // so it dismisses the dialog directly instead of through
                                        // isAllFinish.
                                        dialog.dismiss();
                                    }
                                });
                        // Logged as soon as the request is sent, before any reply.
                        LogUtils.writeButtonLog(pageName, pageType, "daily_sign",
                                "button", null);
                    }
                }
                break;
            case R.id.calendar_last_month://上月
                calendar.lastMonth();
                break;
            case R.id.calendar_next_month://下月
                calendar.nextMonth();
                break;
            case R.id.tv_sign_tips://查看积分说明
                FFViewUtils.startCommonWebView("积分说明", "http://topic.example/score.htm", this);
                break;
        }
    }

    /**
     * 签到100分对话框
     */
    private void showTipsDialog() {
        new AlertDialog.Builder(this).setTitle("首签送积分")
                .setMessage("首次签到即获得100积分特殊奖励\n在“我的”-“我的积分记录”查看，积分可兑换商城特惠商品。")
                .setNegativeButton("留在此页", new DialogInterface.OnClickListener() {

                    // The negative button only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("查看积分记录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent is built on the application context but started by this
                        // activity.
                        startActivity(new Intent(mContext, PointsListActivity.class));
                    }
                }).show();
    }


}
