/*
 * Computes a relative strength line from closing prices and shows it in its own pane on a 0 to 100
 * scale, with levels at 30 and 70. The constructor takes the period and colour from the settings.
 * OnCalculate seeds running averages of up and down moves at the bar whose index equals the
 * period. Later bars update those averages from the previous bar's values, so bars must be
 * calculated in ascending order.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartRange;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RelativeStrengthIndex extends Indicator {
  
  /**
   * Whole numbers only, so 66.67 is shown as 67.
   */
  private DecimalFormat m_Format = new DecimalFormat("0");
  
  private ChartLine m_Rsi = CreateLine();

  private ChartList m_UpAvg;

  private ChartList m_DownAvg;

  private int m_Period;

  public RelativeStrengthIndex(
      RelativeStrengthIndexSettings settings) {
    super();

    // set the color
    m_Rsi.setColor(settings.getColor());

    // create lists
    m_UpAvg = CreateList();
    m_DownAvg = CreateList();

    // get the period
    m_Period = settings.getPeriod();

    // default levels
    getLevels().add(new ChartLevel(30));
    getLevels().add(new ChartLevel(70));

    // not on top of the candles
    super.setEmbedded(false);
  }

  @Override
  public ArrayList<IndicatorValue> getPositionBar() {
    m_List = new ArrayList<IndicatorValue>();
    m_List.clear();
    int Index = super.getIndex();
    m_List.add(new IndicatorValue(m_Rsi.getColor(), m_Rsi.get(Index)));
    return m_List;
  }
  private ArrayList<IndicatorValue> m_List;
  
  @Override
  public String getCaption() {
    return String.format("RSI(%d)", m_Period);
  }

  @Override
  public DecimalFormat getFormat() {
    return m_Format;
  }

  @Override
  protected void OnCalculate(int index) {

    // The first value needs period price differences, so bars 0 to period-1 get no value.
    if (index < m_Period) {
      // enough data?
      m_Rsi.set(index, Double.NaN);
    } else {
      if (index == m_Period) {
        // start value
        double usum = 0;
        double dsum = 0;

        // initial summarizing
        for (int i = 1; i <= m_Period; i++) {
          double diff = Close().get(i) - Close().get(i - 1);

          // A zero change falls in the gain branch and adds nothing; losses are stored as positive
          // amounts.
          if (diff >= 0)
            usum += diff;
          else
            dsum -= diff;
        }

        m_UpAvg.set(index, usum / m_Period);
        m_DownAvg.set(index, dsum / m_Period);
      } else {
        // wilder moving (upmove and downmove)
        double diff = Close().get(index) - Close().get(index - 1);
        if (diff >= 0) {
          // Wilder update example: with period 14, a previous up average of 1.0 and a gain of 2,
          // the new average is (1.0*13 + 2)/14 ≈ 1.071, while the down average decays to 13/14 of
          // its value.
          m_UpAvg.set(index,
              (m_UpAvg.get(index - 1) * (m_Period - 1) + diff) / m_Period);
          m_DownAvg.set(index, m_DownAvg.get(index - 1) * (m_Period - 1)
              / m_Period);
        } else {
          m_UpAvg.set(index, m_UpAvg.get(index - 1) * (m_Period - 1) / m_Period);
          m_DownAvg.set(index,
              (m_DownAvg.get(index - 1) * (m_Period - 1) - diff) / m_Period);
        }
      }

      // RSI = 100*up/(up+down), so up 1.0 and down 0.5 give 66.7. When both averages are zero, for
      // example with flat prices, the value stays NaN instead of dividing by zero.
      if (m_UpAvg.get(index) + m_DownAvg.get(index) != 0)
        m_Rsi.set(index, 100.0 * m_UpAvg.get(index)
            / (m_UpAvg.get(index) + m_DownAvg.get(index)));
      else
        m_Rsi.set(index, Double.NaN);
    }
  }

  @Override
  public void CheckRange(ChartRange range) {
    super.CheckRange(range);

    // show zero and max line
    range.Minimum = 0;
    // Set after the base call, so the scale spans 0 to 100 whatever the data range.
    range.Maximum = 100;
  }

}
