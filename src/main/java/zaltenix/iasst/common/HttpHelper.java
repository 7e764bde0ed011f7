/*
 * Sends asynchronous GET, form POST and JSON POST requests through loopj's AsyncHttpClient and
 * passes the results to a ResponseData and callbacks from the caller. Each request method builds a
 * handler with createResponseHandler and stores on the data object a retry task that resends the
 * same call. It also records the RequestHandle in pendingRequests and returns a Cancelable, which
 * it keeps as lastRequest too. Response handling is wrapped in a TaskScheduler and handed to
 * onTimeout, which decides when it runs; get3 and post3 pass one that runs it at once. After each
 * handled response, removeFinished drops handles that are finished or cancelled.
 */
package zaltenix.iasst.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class HttpHelper{
	
	/**
	 * The request methods here use newClient instead, so settings on this shared client don't
	 * reach them.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	//存放着所有的请求
	public static List<RequestHandle> pendingRequests = new ArrayList<RequestHandle>();
	
	/**
	 * Context passed to the client's post call in postJson.
	 */
	static Context context;
	
	/**
	 * Every request gets a new client with 100000 ms (100 s) connect and response timeouts.
	 */
	public static AsyncHttpClient newClient()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(100000);
		client.setConnectTimeout(100000);
		return client;
	}
	
	/**
	 * Replaced by every request, so cancelling it stops only the most recently started one.
	 */
	public static Cancelable lastRequest;
	
	public static<T extends ResponseData> Cancelable get3(final String url, 
			final Callback2<T> onSuccess,final  Callback2<T> onFailure, 
			final TaskScheduler onFinish, final T data)
	{ 
		// This onTimeout runs each response task straight away, on the thread where the handler
		// calls back.
		return get2(url, onSuccess, onFailure, onFinish, data, new Callback2<TaskScheduler>(){
			@Override
			public void onResult(@NonNull TaskScheduler param) {
				param.onTick();				
			}});
	}
	/**  
	 * @param url    请求的地址
	 * @param onSuccess  成功的回调
	 * @param onFailure  成功为true但数据解析错误(如果没写就返回true的话会崩溃)或者false时
	 * @param onFinish  连接超时时的回调
	 * @param data 存放服务器传回的数据
	 * @param onTimeout 用来执行回调的调度器
	 * */  
	public static<T extends ResponseData> Cancelable get2(final String url, 
			final Callback2<T> onSuccess,final  Callback2<T> onFailure, 
			final TaskScheduler onFinish, final T data,final Callback2<TaskScheduler> onTimeout)
	{
		Log.i("http", url);
		//得到网络请求对象
		RequestHandle handle = newClient().get(url, createResponseHandler(url, "",onSuccess,onFailure,onFinish,data,onTimeout));
			
		// The retry calls get2 again with the same arguments, so each retry adds another handle
		// and replaces lastRequest.
		if (data != null)
			data.retry = new TaskScheduler(){
				@Override
				public void onTick() {
					get2(url, onSuccess,onFailure,onFinish, data,onTimeout);
				}
			};
					
		pendingRequests.add(handle);
		
		lastRequest = new RequestCanceller(handle);
		return lastRequest;
	}
	
	/**  
	 * @param url    请求的地址
	 * @param onSuccess  成功的回调
	 * @param onFailure  成功为true但数据解析错误(如果没写就返回true的话会崩溃)或者false时
	 * @param onFinish  连接超时时的回调
	 * @param data 存放服务器传回的数据
	 * */  
	public static<T extends ResponseData> Cancelable post3(final String url, final RequestParams params,
			final Callback2<T> onSuccess,final  Callback2<T> onFailure, 
			final TaskScheduler onFinish, final T data)
	{ 
		return post2(url, params, onSuccess, onFailure, onFinish, data, new Callback2<TaskScheduler>(){
			@Override
			public void onResult(@NonNull TaskScheduler param) {
				param.onTick();				
			}});
	}
		
	/**  
	 * @param url    请求的地址
	 * @param data 存放服务器传回的数据
	 * @param onSuccess  成功的回调
	 * @param onFailure  成功为true但数据解析错误(如果没写就返回true的话会崩溃)或者false时
	 * @param onFinish  连接超时时的回调
	 * @param onTimeout 用来执行回调的调度器
	 * */  
	public static<T extends ResponseData> Cancelable post2(final String url, final RequestParams params,
			final Callback2<T> onSuccess,final  Callback2<T> onFailure, 
			final TaskScheduler onFinish, final T data,final Callback2<TaskScheduler> onTimeout)
	{ 
		// params must be non-null, because its toString is used both for the log and as the logged
		// body.
		Log.i("http", url + " " + params.toString());
        
		//得到网络请求对象
		RequestHandle handle = newClient().post(url,params, createResponseHandler(url, params.toString(),onSuccess,onFailure,onFinish,data,onTimeout));
		
		if (data != null)
			data.retry = new TaskScheduler(){
				@Override
				public void onTick() {
					post2(url, params, onSuccess,onFailure,onFinish, data,onTimeout);
				}
			};
							
		pendingRequests.add(handle);
		
		lastRequest = new RequestCanceller(handle);
		return lastRequest;
	}
	
	/**  
	 * @param json 传递json的数据
	 * @param url    请求的地址
	 * @param data 存放服务器传回的数据
	 * @param onSuccess  成功的回调
	 * @param onFailure  成功为true但数据解析错误(如果没写就返回true的话会崩溃)或者false时
	 * @param onFinish  连接超时时的回调
	 * @param onTimeout 用来执行回调的调度器
	 * */  
	public static <T extends ResponseData> Cancelable postJson(final String url,final String json,
			final Callback2<T> onSuccess,final  Callback2<T> onFailure, 
			final TaskScheduler onFinish,final T data,final Callback2<TaskScheduler> onTimeout)
	{ 
		Log.i("http", url + " " + json);
        
		//得到网络请求对象
		ByteArrayEntity entity = null;
		try { 
							
			// UTF-8 is always supported on Java platforms, so the catch below is not expected to
			// run. If it did, entity would stay null and still be passed to post.
			entity = new ByteArrayEntity(json.getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
				
		// json is already a String, so toString returns it unchanged; it is used only in the
		// response log.
		RequestHandle handle = newClient().post(context, url, entity,"application/json", createResponseHandler(url, json.toString(),onSuccess,onFailure,onFinish,data,onTimeout));
			
		if (data != null)
			data.retry = new TaskScheduler(){
				@Override
				public void onTick() {
					postJson(url,json,onSuccess,onFailure,onFinish, data,onTimeout);
				}
			};
					
		pendingRequests.add(handle);
		
		lastRequest = new RequestCanceller(handle);
		return lastRequest;
	}
	
	public static void removeFinished()
	{
		try
		{
			// Walks backwards so that removing an entry does not shift entries still to be
			// visited. An exception from the list is printed and ends the pass.
			for (int i=pendingRequests.size()-1;i>=0;i--)
			{
				RequestHandle handle = pendingRequests.get(i);
				if (handle.isCancelled() || handle.isFinished())
				{
					pendingRequests.remove(handle);					
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Each of the three handler callbacks wraps its work in a TaskScheduler and hands it to
	 * onTimeout instead of running it. onTimeout must therefore be non-null and must call onTick
	 * for any caller callback to run.
	 */
	public static <T extends ResponseData> JsonHttpResponseHandler createResponseHandler(final String url,
			final String body,final Callback2<T> onSuccess, 
			final Callback2<T> onFailure, final TaskScheduler onFinish,
			final T data,final Callback2<TaskScheduler> onTimeout)
	{
		return new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(final int statusCode, Header[] headers,
					final JSONObject response) {
								
				TaskScheduler o = new TaskScheduler(){
					@Override
					public void onTick() {
						Log.i("http", url+" "+body);						
						
						try{
							// data must be non-null, because setJson runs on every successful JSON
							// response. Only status 200 goes to onSuccess; any other code that
							// reaches this callback goes to onFailure with the data filled in.
							data.setJson(response);
							if (statusCode == 200){
								if (onSuccess != null){
									 //异常在下面处理,这里不catch
									onSuccess.onResult(data);
								} 			
							}else{
								if (onFailure != null)
								{
									 //异常在下面处理,这里不catch
									onFailure.onResult(data);
								}
							}
						}catch(Exception ex)
						{
							// If setJson or onSuccess throws, the data is set again and given to
							// onFailure. If that throws too, onFailure.onTick runs without data as
							// the last step.
							ex.printStackTrace();
							
							//成功为true但数据解析错误时
							try{
								data.setJson(response); 
								if (onFailure != null)
									onFailure.onResult(data);
							}catch(Exception e){
								e.printStackTrace();
								if (onFailure != null)
									onFailure.onTick();	
							}							
						}	
						removeFinished();
					}					
				};
				onTimeout.onResult(o);
			}
			@Override			
			public void onFailure(final int statusCode, Header[] headers,final  Throwable throwable,
					final JSONObject response) {				
				TaskScheduler o = new TaskScheduler(){
					@Override
					public void onTick() {						
						Log.i("http", url+" error "+response);
						try{
							// A connect or socket timeout goes to onFinish when one is given, and
							// the return skips removeFinished. Other errors, or timeouts with no
							// onFinish, go to onFailure.onTick.
							if ((throwable instanceof ConnectTimeoutException 
									|| throwable instanceof SocketTimeoutException)
									&& onFinish != null){
								onFinish.onTick();		
								return;
							}
							
							if (onFailure != null)
								onFailure.onTick();											
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							if (onFailure != null)
								onFailure.onTick();	
						}
						
						removeFinished();
					}					
				};
				onTimeout.onResult(o);
			}
			// Called when the body cannot be parsed as JSON; it routes timeouts and other failures
			// the same way as the JSON overload above.
			@Override
			public void onFailure(final int statusCode, Header[] headers,final  String responseString,
					final Throwable throwable) {								
				TaskScheduler o = new TaskScheduler(){
					@Override
					public void onTick() {
						Log.i("http", url+" error "+responseString);
						
						try
						{
							if ((throwable instanceof ConnectTimeoutException 
									|| throwable instanceof SocketTimeoutException)
									&& onFinish != null){
								onFinish.onTick();	
								return;
							}
							if (onFailure != null)
								onFailure.onTick();	
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							if (onFailure != null)
								onFailure.onTick();	
						}
						
						removeFinished();
					}					
				};
				onTimeout.onResult(o);
			}			
		};
		
	}
}
