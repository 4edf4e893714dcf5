package com.dorrezo.kuaidibang.view;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorrezo.kuaidibang.activity.SendSMSTemplateActivity;

/**
 * The "短信模板" link inside the SMS text: a tap opens the template list, whose pick
 * SendSMSActivity reads on resume.
 */
public class SMSClickableSpan extends ClickableSpan {

	private final Context context;

	public SMSClickableSpan(String text, Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		context.startActivity(new Intent(context, SendSMSTemplateActivity.class));
	}
}
