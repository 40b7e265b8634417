/*
 * Horizontal strip for the position screen that inflates a flipper with two icons and cycles
 * through up to four account values (bill name, balance, profit, funds) as TextView pages. Callers
 * set the checked flags; setData then visits them in a fixed order, adding or refreshing a page
 * through addChild for each set flag and removing the page for each cleared one. Each page carries
 * an id from 0 to 3 so later calls update it in place. Flipping starts once a non-bill page is
 * shown and stops when a single value is checked or the view is detached. The flipper opens
 * Balance; the news icon opens ChartActivity and the main icon PositionsQuotes.
 */
package com.cybero.trader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybero.trader.R;
import com.cybero.trader.charts.ChartActivity;
import com.cybero.trader.model.structs.ToolBarData;

import java.text.DecimalFormat;

public class ToolbarPosition extends LinearLayout
{

    /**
     * Context given to the constructor; it resolves label strings and starts the activities opened
     * by the taps.
     */
    private Context con;
    /**
     * Which pages setData builds; the setters only record the flag and the screen changes on the
     * next setData.
     */
    private boolean billChecked = false;
    private boolean balanceChecked = false;
    private boolean fundsChecked = false;
    private boolean profitChecked = false;
    /**
     * Toolbar_option attribute value read in the layout constructor, or null when the attribute is
     * missing or the one-argument constructor ran.
     */
    private String option = null;
    private ToolBarFlipper mFlipper;
    /**
     * Prints numbers with two fixed decimals and no grouping separators in the default locale: 7
     * becomes 7.00 and 3210.555 rounds to two places.
     */
    private DecimalFormat df;

    /**
     * Constructor for code use: only the formatter and context are set, so mFlipper remains null
     * and the null-checking methods do nothing.
     */
    public ToolbarPosition( Context context )
    {
        super( context );
        df = new DecimalFormat();
        con = context;
        df.setMinimumFractionDigits( 2 );
        df.setMaximumFractionDigits( 2 );
        df.setGroupingUsed( false );

    }

    /**
     * Inflates R.layout.toolbar_position; the layout needs a ToolBarFlipper with id flipper and
     * image views with ids news and main, or the lookups below fail.
     */
    public ToolbarPosition( Context con, AttributeSet attrs )
    {
        super( con, attrs );
        this.con = con;
        df = new DecimalFormat();
        df.setMinimumFractionDigits( 2 );
        df.setMaximumFractionDigits( 2 );
        df.setGroupingUsed( false );
        setOrientation( HORIZONTAL );
        setBackgroundColor( getResources().getColor( android.R.color.transparent ) );
        // Inflation into this view must come first, because findViewById only finds the flipper
        // and icons once they are attached.
        LayoutInflater inflater = (LayoutInflater)con.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // Prepare the view for layout.
        inflater.inflate( R.layout.toolbar_position, this );

        // Also get any values passed in via attributes -- as an
        // override/extension.
        TypedArray typedArray = con.obtainStyledAttributes( attrs, R.styleable.Toolbar );
        // option is read before recycle, since the TypedArray may not be used after it is
        // returned.
        option = typedArray.getString( R.styleable.Toolbar_option );
        typedArray.recycle();
        mFlipper = (ToolBarFlipper)findViewById( R.id.flipper );
        // The flipper slides each page in and out with the push-up animations.
        mFlipper.setInAnimation( AnimationUtils.loadAnimation( con, R.anim.push_up_in ) );
        mFlipper.setOutAnimation( AnimationUtils.loadAnimation( con, R.anim.push_up_out ) );
        mFlipper.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View view )
            {
                // Any tap on the flipper opens Balance, whatever page is visible.
                Intent intent = new Intent( con, Balance.class );
                con.startActivity( intent );
            }

        } );

        final ImageView toNews = (ImageView)findViewById( R.id.news );
        toNews.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Although the view id is news, this handler opens ChartActivity, with the target
                // set through setClass.
                Intent intent = new Intent();
                intent.setClass( con, ChartActivity.class );
                con.startActivity( intent );
            }
        } );
        final ImageView toMain = (ImageView)findViewById( R.id.main );
        toMain.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {

                Intent intent = new Intent( con, PositionsQuotes.class );
                con.startActivity( intent );

            }

        } );
    }

    public void stopFlipper()
    {
        if( mFlipper != null )
            mFlipper.stopFlipping();
    }

    public boolean getBillState()
    {
        return billChecked;
    }

    public void setBillState( boolean state )
    {
        billChecked = state;
    }

    public boolean getBalanceState()
    {
        return balanceChecked;
    }

    public void setBalanceState( boolean state )
    {
        balanceChecked = state;
    }

    public boolean getFundsState()
    {
        return fundsChecked;
    }

    public void setFundsState( boolean state )
    {
        fundsChecked = state;
    }

    public boolean getProfitState()
    {
        return profitChecked;
    }

    public void setProfitState( boolean state )
    {
        profitChecked = state;
    }

    /**
     * Does what uncheckBillName does: clears the bill flag and removes page 0 when it exists.
     */
    public void setBill( String value )
    {
        billChecked = false;
        if( mFlipper != null && mFlipper.findViewById( 0 ) != null )
        {
            mFlipper.removeView( mFlipper.findViewById( 0 ) );
        }
    }

    public void uncheckBillName()
    {
        billChecked = false;
        if( mFlipper != null && mFlipper.findViewById( 0 ) != null )
        {
            mFlipper.removeView( mFlipper.findViewById( 0 ) );
        }
    }

    /**
     * Like the other uncheck methods, this clears one flag and removes its page; ids are bill name
     * 0, balance 1, profit 2, funds 3.
     */
    public void uncheckBalance()
    {
        balanceChecked = false;
        if( mFlipper != null && mFlipper.findViewById( 1 ) != null )
        {
            mFlipper.removeView( mFlipper.findViewById( 1 ) );
        }
    }
    
    public void uncheckFunds()
    {
        fundsChecked = false;
        if( mFlipper != null && mFlipper.findViewById( 3 ) != null )
        {
            mFlipper.removeView( mFlipper.findViewById( 3 ) );
        }
    }

    public void uncheckProfit()
    {
        profitChecked = false;
        if( mFlipper != null && mFlipper.findViewById( 2 ) != null )
        {
            mFlipper.removeView( mFlipper.findViewById( 2 ) );
        }
    }

    /**
     * Places value on the page whose id matches type, updating it when present and otherwise
     * appending a fresh page.
     */
    public void addChild( String value, int type )
    {
        if( mFlipper != null )
        {
            // The id lookup finds the page made on an earlier call, so one page per type is kept.
            View view = mFlipper.findViewById( type );
            StringBuilder sb = new StringBuilder();
            String begin = null;
            switch( type )
            {
                case 0:
                    {
                        // Type 0 is only drawn while the bill flag is on; with it off the method
                        // returns before building any text.
                        if( billChecked )
                            begin = con.getString( R.string.toolbar_account );
                        else
                            return;
                    }
                    break;
                case 1:
                    begin = con.getString( R.string.toolbar_balance );
                    break;
                case 2:
                    begin = con.getString( R.string.toolbar_profit );
                    break;
                case 3:
                    begin = con.getString( R.string.toolbar_funds );
                    break;
            }
            // An unknown type leaves begin null, and StringBuilder appends that as null. The
            // markup shows the label, then on the next line the value in a larger font, e.g. the
            // profit label over -12.40, which Html.fromHtml renders as styled text.
            sb.append( begin );
            sb.append( "<br>" );
            sb.append( "<font size=+2><big>" );
            sb.append( value );
            sb.append( "</big></font>" );

            // if view already exists, then just change the text
            if( view != null )
            {
                ( (TextView)view ).setText( Html.fromHtml( sb.toString() ) );
            }
            // if not, create a new view
            else
            {
                TextView child = new TextView( mFlipper.getContext() );
                child.setText( Html.fromHtml( sb.toString() ) );
                child.setHeight( -1 );
                child.setWidth( -1 );
                // 0x11 equals Gravity.CENTER_HORIZONTAL plus Gravity.CENTER_VERTICAL, centring the
                // label and value.
                child.setGravity( 0x11 );
                // The uncheck methods and later addChild calls rely on this id to reach the page.
                child.setId( type );
                // Pages are appended, so the first-creation order is the flip order, and a rebuilt
                // page lands last.
                mFlipper.addView( child );
            }
            // start flipping once a value other than the bill name is shown
            if( !mFlipper.isFlipping() && type != 0 )
            {
                mFlipper.startFlipping();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The flipper is stopped before the superclass detach; if that detach throws
        // IllegalArgumentException, it is caught and ignored.
        mFlipper.stopFlipping();
        try
        {
            super.onDetachedFromWindow();
        }
        catch( IllegalArgumentException e )
        {

        }
    }

    public void setStatus( boolean online )
    {
        if( online )
            mFlipper.setBackgroundResource( R.drawable.toolbar_bg );
        else
            mFlipper.setBackgroundResource( R.drawable.toolbar_bg );
    }

    /**
     * Walks bill name, balance, profit and funds in that order, syncing each page with its flag; a
     * null toolbarData leaves everything unchanged.
     */
    public void setData( ToolBarData toolbarData )
    {
        if( toolbarData != null )
        {
            // Each checked value adds one and each unchecked one subtracts one, so count is 2
            // times the checked count minus 4: two checked gives 0 and one gives -2.
            int count = 0;
            if( billChecked )
            {
                addChild( toolbarData.billName, 0 );
                count++;
            }
            else
            {
                uncheckBillName();
                --count;
            }
            if( balanceChecked )
            {
                addChild( df.format( toolbarData.balance ), 1 );
                count++;
            }
            else
            {
                uncheckBalance();
                --count;
            }
            if( profitChecked )
            {
                addChild( df.format( toolbarData.profit ), 2 );
                count++;
            }
            else
            {
                uncheckProfit();
                --count;
            }
            if( fundsChecked )
            {
                addChild( df.format( toolbarData.funds ), 3 );
                count++;
            }
            else
            {
                uncheckFunds();
                --count;
            }
            // Only one checked value yields -2, e.g. profit alone: -1 -1 +1 -1; flipping stops so
            // that page stays shown, and with none checked count is -4 and flipping is not
            // touched.
            if( count == -2 )
            {
                mFlipper.stopFlipping();
            }
        }
    }
}
