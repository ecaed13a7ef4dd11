package pkg1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;

public class StockVolatility2 {
	/** 
	 * map2 : this mapper is used split out the key and send only stockname as key and the monthly value as value.
	 *
	 */	
	public static class Map2 extends Mapper<LongWritable, Text, Text, Text>{	
		Text word = new Text();
			public void map(LongWritable key,Text value,Context context) throws IOException, InterruptedException {
					// Input lines look like "ABC_2012_03<tab>0.1". The stock name must contain no
					// underscore, or the fields shift.
					String []name=(value.toString().split("_"));
					String stok_name=name[0];// string before the 1st occurance of Underscore char.
					// name[2] is "03<tab>0.1", and splitting it on the tab leaves the monthly
					// change "0.1".
					String vals=name[2].toString().split("	")[1];//split by tab
												
					//line contains CFRXZ
					if(value.toString().contains("CFRXZ"))
						System.out.println("Map2 : __  CFRXZ " + vals);			        
					

					context.write(new Text(stok_name.toString()), new Text(vals));
			}
		}
	
	/** 
	 * reduce2 : this reducer is used to find the volatility .
	 * and returns with key as stockname and value as volatility
	 *
	 */
	public static class Reduce2 extends Reducer<Text,Text,Text,Text> {
		public void reduce(Text key, Iterable<Text> values,Context context) throws IOException, InterruptedException {
	
		double xi=0;
		int len=0;
		ArrayList<Double> tmpdel=new ArrayList<Double>();
		double sigmax=0.0,xbar=0.0;
				
		double tmpdbl=0.0;
	
		// Values are kept in a list because the mean is needed before the second pass over them.
		for (Text value : values) {
			tmpdbl=new Double(new Text(value).toString());
			tmpdel.add(tmpdbl);
			sigmax=sigmax + tmpdbl;
			len=len+1;
		}
		
		xbar=sigmax/len;//	mean calculation
	    System.out.println(sigmax + " "+ len + " :  "+ xbar +" for key : " + key);
	    
	    if(key.toString().contains("CFRXZ"))
	    	System.out.println(" __ Reduce 2: CFRXZ sum :"+sigmax + " "+ len + " :  avg:"+ xbar +" for key : " + key);

	    double delt=0.0,sigma_vol=0.0;
	    
	    int len_vol=0;
	    Double tmpdbl1;
	    
		//second pass to get the volatility
		for (Iterator<Double> delta = tmpdel.iterator(); delta.hasNext();) {
			tmpdbl1=delta.next();
			
			delt=new Double((tmpdbl1 - xbar)*(tmpdbl1 - xbar));
			
			sigma_vol= sigma_vol + delt;
			len_vol++;
			
		}
		
		Double volatility= null;
		// With only one month the divisor n - 1 would be zero, so that stock is not written.
		if(len_vol!=1){//if the stock value exist is only one, no need to calculate sigma_volatility
			// Sample standard deviation of the monthly changes. For example, 0.1 and 0.3 have mean
			// 0.2 and squared deviations summing to 0.02, giving sqrt(0.02 / 1) ≈ 0.141.
			volatility=Math.sqrt(sigma_vol/(len_vol-1));
			System.out.println("BBC volatil key:vol _ "+key + "- "+volatility);
			// Stocks with zero volatility are left out of the output.
			if(!(volatility==0))
				context.write(key, new Text(volatility.toString()));
			
		}
	}
	}

}
