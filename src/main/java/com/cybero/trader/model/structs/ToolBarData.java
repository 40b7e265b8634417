/*
 * Plain holder of an account name and its funds, profit and balance, each paired with a flag
 * saying whether to show it.
 */
package com.cybero.trader.model.structs;

public class ToolBarData 
{
    public ToolBarData()
    {
    }
   
    /**
     * Leaves every show flag false.
     */
    public ToolBarData(String billName,double funds, double profit, double balance)
    {
    	this.billName = billName;
    	this.funds = funds;
    	this.profit = profit;
    	this.balance = balance;
    }
    
    public String billName;
    public boolean showName;

    public double funds;
    
    public boolean showFunds;

    public double profit;
    
    public boolean showProfit;

    public double balance;


    public boolean showBalance;


}
