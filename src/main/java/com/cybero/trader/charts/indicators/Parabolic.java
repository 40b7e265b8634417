/*
 * Computes a Parabolic SAR bar by bar. OnCalculate reads the previous bar's position, extremes,
 * acceleration factor and SAR from parallel per-bar lists, then writes this bar's values, so bars
 * must be calculated in increasing index order. Step and limit are copied from the settings at
 * construction.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartLineMode;
import com.cybero.trader.charts.ChartList;

import java.text.DecimalFormat;

public class Parabolic extends Indicator {

    private DecimalFormat m_Format = new DecimalFormat("0.#####");
    private double m_AcclFact;
    private double m_Limit;
    /**
     * m_Pos is +1 while long and -1 while short; m_HV and m_LV hold the highest high and lowest
     * low since the last reversal.
     */
    private ChartList m_Pos;
    private ChartList m_HV;
    private ChartList m_LV;
    private ChartLine m_SAR;
    private ChartList m_AF;

    public Parabolic(ParabolicSettings settings) {

        m_AcclFact = settings.getStep();
        m_Limit = settings.getLimit();
        m_Pos = CreateList();
        m_HV = CreateList();
        m_LV = CreateList();
        m_SAR = CreateLine();
        m_SAR.setColor(settings.getColor());
        m_SAR.setMode(ChartLineMode.Cross);
        m_AF = CreateList();
        super.setEmbedded(true);

    }
    

    @Override
    public String getCaption() {

        // The comma replace keeps a dot in locales with a decimal comma; step 0.02 and limit 0.2
        // give SAR(0.02,0.2).
        String stepText = getFormat().format(m_AcclFact).replace(",", ".");
        String limitText = getFormat().format(m_Limit).replace(",", ".");
        return String.format("SAR(%s,%s)", stepText, limitText);

    }

    @Override
    public DecimalFormat getFormat() {

        return m_Format;

    }
    
    @Override
protected void OnCalculate(int index) {

	// The first bar seeds a long position, with its own high and low as extremes, its close as SAR
	// and AF at one step.
	if (index <= 0) {

	    m_Pos.set(index, 1);
	    m_HV.set(index, High().get(index));
	    m_LV.set(index, Low().get(index));
	    m_SAR.set(index, Close().get(index));
	    m_AF.set(index, m_AcclFact);

	} else {

	    m_HV.set(index, Math.max(High().get(index), m_HV.get(index - 1)));
	    m_LV.set(index, Math.min(Low().get(index), m_LV.get(index - 1)));
	    m_Pos.set(index, m_Pos.get(index - 1));
	    m_AF.set(index, m_AF.get(index - 1));

	    // the position flips when the price crosses the previous SAR
	    if (m_Pos.get(index) > 0) {

		if (Low().get(index) <= m_SAR.get(index - 1)) {

		    m_Pos.set(index, -1);

		}

	    } else {

		if (High().get(index) >= m_SAR.get(index - 1)) {

		    m_Pos.set(index, 1);

		}

	    }

	    if (m_Pos.get(index) > 0) {

		// On a turn to long, SAR jumps to the lowest low of the short run, AF resets and the
		// extremes restart from this bar.
		if (m_Pos.get(index - 1) < 0) {

		    m_SAR.set(index, m_LV.get(index));
		    m_AF.set(index, m_AcclFact);
		    m_HV.set(index, High().get(index));
		    m_LV.set(index, Low().get(index));

		} else {

		    // SAR closes on the highest high by AF times the gap: previous SAR 10, high 12 and AF
		    // 0.02 give 10.04. It is then held at or below this bar's low and the previous bar's
		    // low.
		    m_SAR.set(index, m_SAR.get(index - 1) + (m_AF.get(index) * (m_HV.get(index) - m_SAR.get(index - 1))));

		    // At AF 0.19, step 0.02 and limit 0.2 this adds min(0.02, 0.01) = 0.01. SAR is already
		    // set, so the raised AF applies from the next bar.
		    if (m_HV.get(index) > m_HV.get(index - 1) && m_AF.get(index) < m_Limit) {

			m_AF.set(index, m_AF.get(index) + Math.min(m_AcclFact, (m_Limit - m_AF.get(index))));

		    }

		    if (m_SAR.get(index) > Low().get(index)) {

			m_SAR.set(index, Low().get(index));

		    }

		    if (m_SAR.get(index) > Low().get(index - 1)) {

			m_SAR.set(index, Low().get(index - 1));

		    }

		}

	    } else {

		if (m_Pos.get(index - 1) > 0) {

		    m_SAR.set(index, m_HV.get(index));
		    m_AF.set(index, m_AcclFact);
		    m_HV.set(index, High().get(index));
		    m_LV.set(index, Low().get(index));

		} else {

		    // Mirror of the long case: SAR moves toward the lowest low and is held at or above the
		    // current and previous highs.
		    m_SAR.set(index, m_SAR.get(index - 1) + (m_AF.get(index) * (m_LV.get(index) - m_SAR.get(index - 1))));

		    if (m_LV.get(index) < m_LV.get(index - 1) && m_AF.get(index) < m_Limit) {

			m_AF.set(index, m_AF.get(index) + Math.min(m_AcclFact, (m_Limit - m_AF.get(index))));

		    }

		    if (m_SAR.get(index) < High().get(index)) {

			m_SAR.set(index, High().get(index));

		    }

		    if (m_SAR.get(index) < High().get(index - 1)) {

			m_SAR.set(index, High().get(index - 1));

		    }

		}

	    }

	}

    }

}
