/*
 * Supplies the BUTTER quote type, so BaseSendFragment lists, speaks and sends those lines.
 */
package org.garvovia.fon.fragment;

import org.garvovia.fon.content.QuoteStore.QuoteType;

public class ButterSendFragment extends BaseSendFragment {
	
	private static QuoteType sendType = QuoteType.BUTTER;

	@Override
	protected QuoteType getOption() {
		return sendType;
	}	 
}
