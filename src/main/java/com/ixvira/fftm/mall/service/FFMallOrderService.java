/*
 * Sends mall order and points-order requests to the server through BaseService helpers, and
 * results reach the caller only through its listener. Mall order paths hang off the order/v1
 * prefix, while points orders use order/free_item both to create (POST) and to list (GET). Each
 * call carries the session id sid, through getHeadrWithSid or, when placing an order, through
 * buildMap.
 */
package com.ixvira.fftm.mall.service;

import com.ixvira.fftm.mall.model.OrderComState;
import com.ixvira.fftm.mall.model.OrderModel;
import com.ixvira.fftm.model.FreeItemOrderModel;
import com.ixvira.fftm.service.BaseService;
import com.ixvira.fftm.ui.listener.BaseVollyListener;

import java.util.HashMap;
import java.util.Map;

public class FFMallOrderService extends BaseService {

    private static final String SERVICE = "order/v1";

    /**
     * 下单动作
     * 
     * @param orderModel
     * @param sid
     * @param listener
     */
    public void conformOrder(OrderModel orderModel, String sid, BaseVollyListener listener) {

        // The user id rides on the query string while the order model itself is the JSON body of
        // the post, so userId 7 gives order/v1?userId=7.
        String url = SERVICE + "?" + "userId=" + orderModel.userId;

        doJSONHTTPSPost(url, orderModel, buildMap(new String[]{"sid"}, sid), listener);
    }

    /**
     * 获取单个订单详情
     * 
     * @param orderId
     * @param userId
     * @param sid
     * @param listener
     */
    public void getOrder(long orderId, long userId, String sid, BaseVollyListener listener) {

        String url = SERVICE + "/get";

        // Values are boxed numbers here, unlike the string map that cancleOrder posts.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("orderId", orderId);

        doHTTPSGet(url, getHeadrWithSid(sid), params, listener);
    }

    /**
     * 获取订单列表
     */
    public void getOrderList(long userId, String sid, int page, int size, OrderComState status,
            BaseVollyListener listener) {

        String url = SERVICE + "/list";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("page", page);
        params.put("pageSize", size);

        // A null status leaves the state parameter out of the request entirely.
        if (status != null) {
            params.put("state", status);
        }

        doHTTPSGet(url, getHeadrWithSid(sid), params, listener);
    }

    /**
     * 取消订单
     * 
     * @param orderInfo
     * @param sid
     * @param listener
     */
    public void cancleOrder(OrderModel orderInfo, String sid, BaseVollyListener listener) {

        String url = SERVICE + "/cancel";
        // Ids are turned into strings because this post takes a String-to-String map.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(orderInfo.userId));
        params.put("orderId", String.valueOf(orderInfo.id));

        doHTTPSPost(url, getHeadrWithSid(sid), params, listener);

    }
    
    public static void newPointsOrder(FreeItemOrderModel model,String sid, long ffId, BaseVollyListener listener) {
        
        String url = "order/free_item";
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(model.userId));
        // account and remark are optional and left out when null, whereas name and mobile are put
        // even if null.
        if(model.account != null)
            params.put("account", model.account);
        params.put("name", model.name);
        params.put("mobile", model.mobile);
        if(model.remark != null)
            params.put("remark", model.remark);
        params.put("freeItemId", String.valueOf(model.freeItemId));
        
        doHTTPSPost(url, getHeadrWithSid(sid), params, listener);
    }
    
    public static void pointsOrders(long userId,int status, int page,String sid, BaseVollyListener listener) {
        
        String url = "order/free_item";
        
        // Lists the user's points orders from the same path that newPointsOrder posts to, narrowed
        // by status and page.
        doHTTPSGet(url, getHeadrWithSid(sid), buildMap(new String[]{"userId","page","status"},userId,page,status), listener);
    }
    
}
