/*
 * Accepts typed text only when it is the single letter, in either case, that follows the given
 * prefix in a fixed word, and rejects everything else. The prefix is set once in the constructor
 * and never updated, so one instance allows just one letter.
 */
package org.syvilor.common;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class InputFilterString implements InputFilter 
{	
	private String entered;

	public InputFilterString(String entered) 
	{
		this.entered = entered;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
	{
		// Only one-character input can match the single-letter patterns below, so a paste of
		// several characters or an empty source is dropped.
		String enteredtext = source.toString().substring(start, end);
		System.out.println("entered : " + entered);
		boolean check = true;

		// Each branch compares the prefix ignoring case; for example, the prefix "sw" lets through
		// only "a" or "A".
		if (entered.equalsIgnoreCase("")) 
		{
			if (!enteredtext.matches("[sS]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("s")) 
		{
			if (!enteredtext.matches("[wW]"))
				check = false;
		} 
		else if (entered.equalsIgnoreCase("sw")) 
		{
			if (!enteredtext.matches("[aA]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("swa")) 
		{
			if (!enteredtext.matches("[mM]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("swam")) 
		{
			if (!enteredtext.matches("[iI]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("swami")) 
		{
			if (!enteredtext.matches("[nN]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("swamin")) 
		{
			if (!enteredtext.matches("[aA]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("swamina")) 
		{
			if (!enteredtext.matches("[rR]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("swaminar")) 
		{
			if (!enteredtext.matches("[aA]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("swaminara")) 
		{
			if (!enteredtext.matches("[yY]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("swaminaray")) 
		{
			if (!enteredtext.matches("[aA]"))
				check = false;
		}
		else if (entered.equalsIgnoreCase("swaminaraya")) 
		{
			if (!enteredtext.matches("[nN]"))
				check = false;
		}
		else 
		{
			// Any prefix outside the chain, including the complete word, rejects all input.
			check = false;
		}

		// Returning null keeps the typed text as it is, and returning an empty string drops it,
		// whatever the kind of source.
		if (!(source instanceof SpannableStringBuilder)) 
		{
			if (check)
				return null;
			else
				return "";
		}
		else 
		{
			if (check)
				return null;
		else
			return "";
		}

	}
}
