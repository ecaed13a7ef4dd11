package pkg1;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;

public class StockVolatility3 {
	/** 
	 * map3 : this mapper uses NA as the key for every line and passes the whole line as value. 
	 *
	 */
	
	public static class Map3 extends Mapper<LongWritable, Text, Text, Text>{	
	
		public void map(LongWritable key,Text value,Context context) throws IOException, InterruptedException {
					
				// Every line gets the same key, so a single reducer sees all stocks and can rank
				// them together.
				Text keyy= new Text("NA");
				
				if(value.toString().contains("CFRXZ"))
					System.out.println("Map3 : CFRXZ  __  " + value);			        
			
				context.write(keyy, value);
		}
	}
	
	
	/** 
	 * reducer3 : this reducer is used to collect all the volatility value and sort them and print back.
	 *
	 */
	public static class Reduce3 extends Reducer<Text, Text, Text, Text> {

			/**
			 * These fields live on the reducer instance and keep their values between reduce
			 * calls.
			 */
			HashMap<String, Double> map = new HashMap<>();
			HashMap<String, Double> sortMap = new HashMap<>();
			
			int len=0,tmpi=0;
			
			public void reduce(Text key, Iterable<Text> values,Context context) throws IOException, InterruptedException {
				
				String stockname=null;
				String volatility=null;
				String [] stovolarr=new String[2];
				
				System.out.println("REDUCE 3  __ ");
				for (Text value : values) {
										
					// Lines from job 2 have the form stock<tab>volatility.
					stovolarr = value.toString().split("	");
					
					//stockname<tab>volatility
					stockname=stovolarr[0];
					volatility=stovolarr[1];
					stovolarr=null;
					
				    map.put(stockname, new Double(volatility));
				    
				    if(value.toString().contains("CFRXZ"))
				    	System.out.println("  __ Reduce 3 : name:Volatility =>"+ stockname + ":     "+ volatility);			        				    
				}
											    
			     // The loop below treats this map's iteration order as the ranking, with the least
			     // volatile entry first.
			     sortMap=( HashMap<String, Double>) MapUtility.sortByValue(map); 
			    
			     len=sortMap.size();		     
			     String output=new String("\n");
			    					
				System.out.println("len " + len);
			    for (Map.Entry<String, Double> entry : sortMap.entrySet()) {
			    	tmpi=tmpi+1;			    	
			    	// The first entry is labelled least volatile, and entries 1 to 10 are listed
			    	// under that heading.
			    	if(tmpi==1)//first top least volatile stock
			    	{
			    		System.out.println("Least Volatile");
			    		output=output+"Least Volatile\n"+"\n";	
			    		output=output + entry.getKey()+"	";
			    		output=output + entry.getValue()+"\n";
			    	}
			    	else if(tmpi<=10)
			    	{
			    		System.out.print("Key = " + entry.getKey()); 
			    		System.out.println("--> Values = " + entry.getValue());
			    	
			    		output=output + entry.getKey()+"	";
			    		output=output + entry.getValue()+"\n";
			    	}		    	
			    	// When ten entries remain, the "Most Volatile" heading is written, and the
			    	// remaining ten follow it. With fewer than 20 stocks, the same entry can
			    	// appear in both lists.
			    	if((len-tmpi)==10)//start of the most volatile stocks
			    	{
			    		System.out.println("Most Volatile");
						output=output + "\nMost Volatile\n"+"\n";						
			    	}
			    	else if((len-tmpi)<=10)
			    	{
			    		output=output + entry.getKey() + "	";
			    		output=output + entry.getValue()+"\n";

			    		System.out.print("Key =  __ "  + entry.getKey()); 
			    		System.out.println("--> Values = " + entry.getValue());
			    	}
			    
			    }
			   
			    // The whole report is written as a single value under a newline key.
			    context.write(new Text("\n"), new Text(output));
			}
	}
}
