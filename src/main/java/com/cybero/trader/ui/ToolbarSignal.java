package com.cybero.trader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybero.trader.R;
import com.cybero.trader.model.structs.ToolBarData;

import java.text.DecimalFormat;

/**
 * Horizontal bar whose flipper cycles short messages. Each message's view id is its type: 0
 * account name, 1 balance, 2 profit, 3 funds.
 */
public class ToolbarSignal extends LinearLayout {

	/**
	 * Set only by the XML constructor and null when the bar is built from code. That is why most
	 * methods check it first.
	 */
	private ToolBarFlipper mFlipper; // Container to flip between messages.
	private boolean billChecked = false;
	private boolean balanceChecked = false;
	private boolean fundsChecked = false;
	private boolean profitChecked = false;
	private String option = null;
	private Context con;
	private DecimalFormat df = new DecimalFormat();

	/**
	 * Construct this control from Java code.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public ToolbarSignal(Context context) {
		super(context);
		con = context;
		// Two fixed decimals and no grouping, so 1234.5 is shown as "1234.50" with the locale's
		// decimal separator.
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);
		df.setGroupingUsed(false);

	}

	/**
	 * Construct this control from XML attributes and a theme.
	 * 
	 * @param con
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public ToolbarSignal(Context con, AttributeSet attrs) {
		super(con, attrs);
		this.con = con;
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);
		df.setGroupingUsed(false);
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(this.getResources().getColor(
				android.R.color.transparent));
		// Inflate the toolbar contents, and attach them to this.
		LayoutInflater li = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.toolbar_signal, this);
		// Read the option value from the XML node.
		TypedArray a = con.obtainStyledAttributes(attrs, R.styleable.Toolbar);
		// Stays null when the attribute is absent from the XML tag.
		option = a.getString(R.styleable.Toolbar_option);
		a.recycle();
		mFlipper = (ToolBarFlipper) findViewById(R.id.flipper);

		mFlipper.setInAnimation(AnimationUtils.loadAnimation(con,
				R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(con,
				R.anim.push_up_out));
		mFlipper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(con,
						com.cybero.trader.ui.Balance.class);
				con.startActivity(i);
			}
		});
		ImageView toNews = (ImageView) findViewById(R.id.news);
		toNews.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The news screen is opened only when this bar is not already on it; a null option
				// counts as not on it.
				if (option == null || option.compareTo("news") != 0) {
					Intent i = new Intent(con,
							com.cybero.trader.ui.News.class);
					con.startActivity(i);
				}
			}
		});
		ImageView toMain = (ImageView) findViewById(R.id.main);
		toMain.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(con,
						com.cybero.trader.ui.SignalsActivity.class);
				con.startActivity(i);
			}
		});
	}

	public void stopFlipper() {
		if (mFlipper != null) {
			mFlipper.stopFlipping();
		}
	}

	public boolean getBillState() {
		return billChecked;
	}

	public void setBillState(boolean state) {
		billChecked = state;
	}

	public boolean getBalanceState() {
		return balanceChecked;
	}

	public void setBalanceState(boolean state) {
		balanceChecked = state;
	}

	public boolean getFundsState() {
		return fundsChecked;
	}

	public void setFundsState(boolean state) {
		fundsChecked = state;
	}

	public boolean getProfitState() {
		return profitChecked;
	}

	public void setProfitState(boolean state) {
		profitChecked = state;
	}

	public void setBill(String value) {
		billChecked = false;
		// Has the same effect as uncheckBillName: clears the flag and drops message 0. The value
		// is not read.
		if (mFlipper != null && mFlipper.findViewById(0) != null) {
			mFlipper.removeView(mFlipper.findViewById(0));
		}
	}

	public void uncheckBalance() {
		balanceChecked = false;
		if (mFlipper != null && mFlipper.findViewById(1) != null) {
			mFlipper.removeView(mFlipper.findViewById(1));
		}
	}

	public void uncheckBillName() {
		billChecked = false;
		if (mFlipper != null && mFlipper.findViewById(0) != null) {
			mFlipper.removeView(mFlipper.findViewById(0));
		}
	}

	public void uncheckFunds() {
		fundsChecked = false;
		if (mFlipper != null && mFlipper.findViewById(3) != null) {
			mFlipper.removeView(mFlipper.findViewById(3));
		}
	}

	public void uncheckProfit() {
		profitChecked = false;
		// Profit uses id 2 and funds uses id 3, matching the cases in addChild.
		if (mFlipper != null && mFlipper.findViewById(2) != null) {
			mFlipper.removeView(mFlipper.findViewById(2));
		}
	}

	/**
	 * Add a message to the contents of this control. Subsequent calls to
	 * addChild with the same type will just update the message. Flipping
	 * starts if it was not running and the message is not the account name.
	 * 
	 * @param value
	 *            The value shown in the message.
	 * @param type
	 *            The message type, also used as the view id.
	 */

	public void addChild(String value, int type) {
		if (mFlipper != null) {
			View view = mFlipper.findViewById(type);
			StringBuilder sb = new StringBuilder();
			String begin = null;
			switch (type) {
			case 0:
				// The account name is shown only while its flag is set. Otherwise the call does
				// nothing, even if an old message 0 exists.
				if (billChecked) {
					begin = con.getString(R.string.toolbar_account);
				} else {
					return;
				}

				break;
			case 1:
				begin = con.getString(R.string.toolbar_balance);
				break;
			case 2:
				begin = con.getString(R.string.toolbar_profit);
				break;
			case 3:
				begin = con.getString(R.string.toolbar_funds);
				break;
			}
			// The label goes on the first line and the enlarged value on the second, both rendered
			// as HTML.
			sb.append(begin);
			sb.append("<br>");
			sb.append("<font size=+2><big>");
			sb.append(value);
			sb.append("</big></font>");

			if (view != null) {
				((TextView) view).setText(Html.fromHtml(sb.toString()));
			} else {
				TextView msg = new TextView(mFlipper.getContext());
				msg.setText(Html.fromHtml(sb.toString()));
				msg.setHeight(LayoutParams.FILL_PARENT);
				msg.setWidth(LayoutParams.FILL_PARENT);
				msg.setGravity(Gravity.CENTER);
				msg.setId(type);
				mFlipper.addView(msg);
			}
			// The account name alone never starts flipping. Any other message does.
			if (mFlipper.isFlipping() == false && type != 0) {
				mFlipper.startFlipping();
			}
		}

	}

	/**
	 * Clean up the flipper. Called by the framework when the View hierarchy
	 * this view is in is no longer being used.
	 */
	protected void onDetachedFromWindow() {
		// The flipper is stopped before the view leaves the window. An IllegalArgumentException
		// from the superclass is swallowed below.
		mFlipper.stopFlipping();
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException possible) {
			// Ignored.
		}
	}

	/** Set data status */
	public void setStatus(boolean data_status) {
		if (data_status) {
			mFlipper.setBackgroundResource(R.drawable.toolbar_bg);
		} else {
			mFlipper.setBackgroundResource(R.drawable.toolbar_bg);
		}
	}

	/** Set the view toolbarData */
	public void setData(ToolBarData toolbarData) {
		if (toolbarData != null) {
			// Each shown message adds 1 and each hidden one subtracts 1. With exactly one of the
			// four shown, count is 1 - 3 = -2.
			int count = 0;
			if (billChecked) {
				addChild(toolbarData.billName, 0);
				count++;
			} else {
				uncheckBillName();
				count--;
			}

			if (balanceChecked) {
				addChild(df.format(toolbarData.balance), 1);
				count++;
			} else {
				uncheckBalance();
				count--;
			}

			if (profitChecked) {
				addChild(df.format(toolbarData.profit), 2);
				count++;
			} else {
				uncheckProfit();
				count--;
			}
			if (fundsChecked) {
				addChild(df.format(toolbarData.funds), 3);
				count++;
			} else {
				uncheckFunds();
				count--;
			}
			// A single message has nothing to flip to, so flipping stops.
			if (count == -2) {
				mFlipper.stopFlipping();
			}

		}
	}

}
