package com.samsung.msci.aceh.module.quran.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.utility.HttpRest;
import com.samsung.msci.aceh.module.quran.view.QuranFeedbackFragment;
import com.samsung.msci.aceh.module.quran.view.QuranFeedbackHandler;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Class that controls the feedback screen.
 */
public class QuranFeedbackController
{
	/** the main fragment */
	private QuranFeedbackFragment fragment;
	/** the handler */
	private Handler handler;
	/** the activity */
	private Activity activity;
	
	/**
	 * @param fragment
	 * the main fragment
	 * @param handler
	 * the handler
	 */
	public QuranFeedbackController(QuranFeedbackFragment fragment, Handler handler)
	{
		this.fragment = fragment;
		this.handler = handler;
	}
	
	/**
	 * @return the fragment
	 */
	public QuranFeedbackFragment getFragment()
	{
		return fragment;
	}
	
	/**
	 * @return the activity
	 */
	public Activity getActivity()
	{
		return getFragment().getActivity();
	}
	
	/**
	 * @return the handler
	 */
	public Handler getHandler()
	{
		return handler;
	}
	
	public IslamicServices getIslamicServices()
	{
		return new IslamicServices(getActivity());
	}

	private static final String TAG = QuranFeedbackController.class.getSimpleName();
	
	/**
	 * Initializes the feedback form data. 
	 */
	public void init()
	{
		Message msg = Message.obtain();
		msg.what = QuranFeedbackHandler.WHAT_INIT;
		
		getHandler().sendMessage(msg);
	}
	
	/**
	 * Validates the input data.
	 */
	public void validateInput()
	{
		Message msg = Message.obtain();
		msg.what = QuranFeedbackHandler.WHAT_SHOW_PROGRESS;
		
		// This progress message is queued before any result message, so the handler always
		// receives it first.
		getHandler().sendMessage(msg);
		
		String emailFrom = getFragment().getEtFeedbackFrom().getText().toString();
		String emailTo = getFragment().getEtFeedbackTo().getText().toString();
		String emailSubject = getFragment().getEtFeedbackSubject().getText().toString();
		String feedbackContent = getFragment().getEtFeedbackContent().getText().toString();
		
		if(!isValidEmail(emailFrom))
		{
			msg = Message.obtain();
			msg.what = QuranFeedbackHandler.WHAT_INVALID_INPUT;
			msg.obj = getFragment().getString(R.string.quran_main_feedback_invalid_email);
			
			getHandler().sendMessage(msg);
		}
		else
		{
			// Only an exactly empty string is rejected; content made only of spaces is still sent.
			if(!"".equals(feedbackContent))
			{
				send(emailFrom, emailTo, emailSubject, feedbackContent);
			}
			else
			{
				msg = Message.obtain();
				msg.what = QuranFeedbackHandler.WHAT_ERROR;
				msg.obj = getFragment().getString(R.string.quran_main_feedback_empty_content);
				
				getHandler().sendMessage(msg);
			}
		}
	}
	
	/**
	 * Checks the validity of the email input
	 * @param target
	 * - the input text
	 */
	public static final boolean isValidEmail(CharSequence target)
	{
		// A null or empty address returns false before the pattern is applied.
		if(TextUtils.isEmpty(target))
		{
			return false;
		}
		else
		{
			// This applies the platform's built-in address pattern; the whole text must match, not
			// just part of it.
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	/**
	 * Posts the feedback message to the feedback URL
	 * @param emailFrom
	 * - the from address
	 * @param emailTo
	 * - the to address
	 * @param emailSubject
	 * - the subject
	 * @param feedbackContent
	 * - the content
	 */
	public void send(String emailFrom, String emailTo, String emailSubject, String feedbackContent)
	{
		Map<String, Object> emailContent = new HashMap<String, Object>();
		emailContent.put("from", emailFrom);
		emailContent.put("to", emailTo);
		emailContent.put("subject", emailSubject);
		emailContent.put("content", feedbackContent);
		
		// Obtained before the try so that the finally block sends exactly one message per call.
		// When the response is not "200", a server error message is sent.
		Message msg = Message.obtain();
		
		try
		{
			String response = HttpRest.getInstance().getJSONResponsePost(getActivity().getBaseContext(), getFeedbackURL(), emailContent, false);
			// The response is compared as text with "200", the string form of HTTP_OK.
			if(String.valueOf(HttpURLConnection.HTTP_OK).equals(response))
			{
				msg.what = QuranFeedbackHandler.WHAT_SEND_SUCCESS;
				msg.obj = getFragment().getString(R.string.quran_main_feedback_sent);
			}
			else
			{
				msg.what = QuranFeedbackHandler.WHAT_ERROR;
				msg.obj = getFragment().getString(R.string.download_error_server);
			}
		}
		catch (ConnectTimeoutException e)
		{
			msg.what = QuranFeedbackHandler.WHAT_ERROR;
			msg.obj = getFragment().getString(R.string.download_error_server);
		}
		catch (ConnectException e)
		{
			msg.what = QuranFeedbackHandler.WHAT_ERROR;
			msg.obj = getFragment().getString(R.string.download_error_connection);
		}
		catch (SocketTimeoutException e)
		{
			msg.what = QuranFeedbackHandler.WHAT_ERROR;
			msg.obj = getFragment().getString(R.string.download_error_server);
		}
		catch (ClientProtocolException e)
		{
			msg.what = QuranFeedbackHandler.WHAT_ERROR;
			msg.obj = getFragment().getString(R.string.download_error_server);
		}
		finally
		{			
			// This runs after any catch above. Exceptions not caught here still propagate, but
			// only after this message is sent.
			getHandler().sendMessage(msg);
		}
	}

	public String getFeedbackURL(){
		// A new IslamicServices is created on every call. The path is appended directly to the CDN
		// base value.
		return getIslamicServices().getUrlBasedCdn() + "quran/feedback.html";
	}
	
}
