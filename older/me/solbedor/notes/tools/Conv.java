/*
 * Splits a comma-separated string into fields, scanning commas from the end and inserting each
 * field at the front.
 */
package me.solbedor.notes.tools;

import java.util.ArrayList;

public class Conv
{
	public static ArrayList<String> toArray(String str)
	{
		ArrayList<String> array = new ArrayList<String>();
		int i = str.length();
		do {

			i=str.lastIndexOf(',',i);
			// With no comma left, the remaining text is the first field.
			if (i==-1){
				i=0;
				array.add(0, str.substring(0));

			}else{
				array.add(0, str.substring(i+1));
			}
			str=str.substring(0,i);

		}while (i>0);
		return array;
	}
}
