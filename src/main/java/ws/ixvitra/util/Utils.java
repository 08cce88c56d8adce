/*
 * Joins the toString of each element with the separator placed after every element, the last one
 * included, so [a, b] with "," gives "a,b,". The sorted forms sort by natural order first, so
 * elements must be mutually comparable. A null collection gives null, and an empty one gives "".
 */
package ws.ixvitra.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class Utils {
	public static String joinCollection(final Collection<?> collection,final String sep){
		if(collection==null)
			return null;
		String s="";
		for(Object str:collection)
			s+=str.toString()+sep;
		return s;
	}
	
	public static String joinCollectionSorted(final Collection<?> collection,final String sep){
		if(collection==null)
			return null;
		Object[] vals=collection.toArray(new Object[0]);
		Arrays.sort(vals);
		String s="";
		for(Object str:vals)
			s+=str.toString()+sep;
		return s;
	}
	
	/**
	 * Each element is written once plus its extra count from the map; with {a=2}, element a gives
	 * "a,a,a,".
	 */
	public static String joinCollectionSorted(final Collection<?> collection,final String sep,final Map<?,Integer> elem2ExtraFreq){
		if(collection==null)
			return null;
		Object[] vals=collection.toArray(new Object[0]);
		Arrays.sort(vals);
		String s="";
		for(Object str:vals){
			int freq=1;
			if(elem2ExtraFreq.containsKey(str))
				freq+=elem2ExtraFreq.get(str);
			for(int i=0;i<freq;i++)
				s+=str.toString()+sep;
		}
		return s;
	}
}
