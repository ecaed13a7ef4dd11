package pkg1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * Driver for three chained jobs. Each job's output directory becomes the next job's input, so the
 * jobs must run in this order.
 */
public class StockVolatility  {

	public static class Map1 extends Mapper<LongWritable, Text, Text, Text>{
				
		public void map(LongWritable key,Text value,Context context) throws IOException, InterruptedException {
				String line = value.toString();		
				String filename;
				String [] date;
				FileSplit fileSplit = (FileSplit)context.getInputSplit();
				filename= fileSplit.getPath().getName();				
				// The file name without ".csv" becomes the stock name, so every row of one file
				// shares a prefix; for example "ABC.csv" gives "ABC".
				filename = filename.replace(FILE_EXT_REM, "");
				String[] params = line.split(",");					
				
				// Skips rows with fewer than seven columns, such as blank lines, and the header row,
				// whose first column is "Date".
				if(params.length>6 && params[0]!=null && !(params[0].equalsIgnoreCase("Date"))){
					// Dates are expected as year-month-day; for example "2012-03-15" gives year
					// 2012, month 03 and day 15.
					date=params[0].split("-");
		            String sdays="1",smon="1",syear="2011";
		            // The day is read first, so if there are fewer than three parts the exception
		            // leaves all three defaults in place.
		            try{
			            System.out.println(date[0]+" "+date[1]);
			            sdays=date[2];
			            smon=date[1];
			            syear=date[0];
		            }catch(Exception e){
		            	System.out.println(e.getMessage());
		            }
		               
					// Groups rows by stock and month, for example "ABC_2012_03".
					String stockKey=filename + "_" + syear+ "_" + smon;
					// Column 6 is paired with the day, for example "15_42.7"; Reduce1 splits on
					// the underscore to get the price back.
					String dayPrice= sdays + "_"+ params[6];
					if(params[6].contains("CFRXZ"))
						System.out.println(stockKey + "<-key __ and Value->" + dayPrice);
		            
					context.write(new Text(stockKey), new Text(dayPrice));
				}
		}
	}
	
	/**
	 * reduce1 : finds the change of the stock over a monthly period.
	 * returns with the key in format :  stockname_year_month and value (last - first) / first
	 *
	 */
	public static class Reduce1 extends Reducer<Text,Text,Text,Text> {
		public void reduce(Text key, Iterable<Text> values,Context context) throws IOException, InterruptedException {
			// Each value is copied because Hadoop may reuse the same Text object across
			// iterations.
			ArrayList<Text> dayPrices=new ArrayList<Text>();
			double xi=0;
			double firstPrice=0,lastPrice=0;
			int len=0;
			
			
			for (Text value : values) {
				dayPrices.add(len, new Text(value));
				len++;			   
			}
	
			// Sorts on the whole "day_price" text; the first and last entries are then taken as
			// the month's start and end prices.
			Collections.sort(dayPrices);
			
			firstPrice=Double.parseDouble(dayPrices.get(0).toString().split("_")[1]);
			// getting last element from the collection
			lastPrice=(Double.parseDouble(dayPrices.get(len-1).toString().split("_")[1]));
			
			// Relative change over the month; for example 40 to 44 gives (44 - 40) / 40 = 0.1.
			xi= (lastPrice - firstPrice)/firstPrice;
		
			if(key.toString().contains("CFRXZ"))
				System.out.println(key + " __ (key)->" + firstPrice + " value rnge to " + lastPrice	+ "="+ xi);
			
			context.write(key, new Text(Double.toString(xi)));				
		}
	}
	
	/** 
	 * map2 : this mapper is used split out the key and send only stockname as key and the monthly value as value.
	 *
	 */	
	public static class Map2 extends Mapper<LongWritable, Text, Text, Text>{	
		Text word = new Text();
			public void map(LongWritable key,Text value,Context context) throws IOException, InterruptedException {
					// Input lines look like "ABC_2012_03<tab>0.1". The stock name must contain no
					// underscore, or the fields shift.
					String []fields=(value.toString().split("_"));
					String stockName=fields[0];// string before the 1st occurance of Underscore char.
					// fields[2] is "03<tab>0.1", and splitting it on the tab leaves the monthly
					// change "0.1".
					String vals=fields[2].split("	")[1];//split by tab
												
					//line contains CFRXZ
					if(value.toString().contains("CFRXZ"))
						System.out.println("Map2 : __  CFRXZ " + vals);			        
					

					context.write(new Text(stockName), new Text(vals));
			}
		}
	
	/** 
	 * reduce2 : this reducer is used to find the volatility .
	 * and returns with key as stockname and value as volatility
	 *
	 */
	public static class Reduce2 extends Reducer<Text,Text,Text,Text> {
		public void reduce(Text key, Iterable<Text> values,Context context) throws IOException, InterruptedException {
	
		int len=0;
		ArrayList<Double> changes=new ArrayList<Double>();
		double sigmax=0.0,xbar=0.0;
				
		double change=0.0;
	
		// Values are kept in a list because the mean is needed before the second pass over them.
		for (Text value : values) {
			change=Double.parseDouble(value.toString());
			changes.add(change);
			sigmax=sigmax + change;
			len=len+1;
		}
		
		xbar=sigmax/len;//	mean calculation
	    System.out.println(sigmax + " "+ len + " :  "+ xbar +" for key : " + key);
	    
	    if(key.toString().contains("CFRXZ"))
	    	System.out.println(" __ Reduce 2: CFRXZ sum :"+sigmax + " "+ len + " :  avg:"+ xbar +" for key : " + key);

	    double delt=0.0,sigma_vol=0.0;
	    
	    int len_vol=0;
	    Double nextChange;
	    
		//second pass to get the volatility
		for (Iterator<Double> delta = changes.iterator(); delta.hasNext();) {
			nextChange=delta.next();
			
			delt=(nextChange - xbar)*(nextChange - xbar);
			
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
	
	/** 
	 * map3 : this mapper uses NA as the key for every line and passes the whole line as value. 
	 *
	 */
	
	public static class Map3 extends Mapper<LongWritable, Text, Text, Text>{	
	
		public void map(LongWritable key,Text value,Context context) throws IOException, InterruptedException {
					
				// Every line gets the same key, so a single reducer sees all stocks and can rank
				// them together.
				Text sharedKey= new Text("NA");
				
				if(value.toString().contains("CFRXZ"))
					System.out.println("Map3 : CFRXZ  __  " + value);			        
			
				context.write(sharedKey, value);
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
			Map<String, Double> sortMap = new HashMap<>();
			
			int len=0,rank=0;
			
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
			     sortMap=MapUtility.sortByValue(map); 
			    
			     len=sortMap.size();		     
			     String output="\n";
			    					
				System.out.println("len " + len);
			    for (Map.Entry<String, Double> entry : sortMap.entrySet()) {
			    	rank=rank+1;			    	
			    	// The first entry is labelled least volatile, and entries 1 to 10 are listed
			    	// under that heading.
			    	if(rank==1)//first top least volatile stock
			    	{
			    		System.out.println("Least Volatile");
			    		output=output+"Least Volatile\n"+"\n";	
			    		output=output + entry.getKey()+"	";
			    		output=output + entry.getValue()+"\n";
			    	}
			    	else if(rank<=10)
			    	{
			    		System.out.print("Key = " + entry.getKey()); 
			    		System.out.println("--> Values = " + entry.getValue());
			    	
			    		output=output + entry.getKey()+"	";
			    		output=output + entry.getValue()+"\n";
			    	}		    	
			    	// When ten entries remain, the "Most Volatile" heading is written, and the
			    	// remaining ten follow it. With fewer than 20 stocks, the same entry can
			    	// appear in both lists.
			    	if((len-rank)==10)//start of the most volatile stocks
			    	{
			    		System.out.println("Most Volatile");
						output=output + "\nMost Volatile\n"+"\n";						
			    	}
			    	else if((len-rank)<=10)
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
	
	
	byte REC_SIZE=7;
	public static final String FILE_EXT_REM=".csv";
	static String [] params= new String[7];
	
	
	/**
	 * main : Map1 & Reduce1 : Mapper used to map the input stock history into this format keyname : stockname_year_month and values days_closeprice.
	 * returns the input to map in mapper function and then reducer tries to segragate it based on key and finds its valatility. 
	 * 
	 * @param args input path and output path
	 */
	public static void main(String[] args) {
		try{
		     // JOB1 instantiate
			 System.out.println(" __ JOB1 instantiated");
			 Job job = Job.getInstance();
			 job.setJarByClass(StockVolatility.class);
			 job.setMapperClass(Map1.class);
			 job.setReducerClass(Reduce1.class);
			
			 job.setMapOutputKeyClass(Text.class);
			 job.setMapOutputValueClass(Text.class);
		        
	        System.out.println(" __  JOB1 file paramteres set");
	        FileInputFormat.addInputPath(job, new Path(args[0]));
	        // Job 1 writes to "phase2op_" plus the output name; job 2 reads that directory.
	        FileOutputFormat.setOutputPath(job, new Path("phase2op_"+args[1]));
	        
	        // Blocks until job 1 finishes so that its output exists before job 2 reads it; stops if it failed.
	        if(!job.waitForCompletion(true)) throw new IOException("JOB1 failed");
	        //#######JOB2$$$$$$--OUTPUT : stockname volatility
	        Job job2 = Job.getInstance();
	        System.out.println("  __ JOB2 instantiated");
	        job2.setJarByClass(StockVolatility.class);
	        job2.setMapperClass(Map2.class);
	        job2.setReducerClass(Reduce2.class);
	
	        job2.setMapOutputKeyClass(Text.class);
	        job2.setMapOutputValueClass(Text.class);
	    
	        System.out.println(" __ JOB2 class set and  file paramteres set");
	
	        
	        FileInputFormat.addInputPath(job2, new Path("phase2op_"+args[1]));
	        // Job 2 writes to "phase3op_" plus the output name, which job 3 reads.
	        FileOutputFormat.setOutputPath(job2, new Path("phase3op_"+args[1]));
	        
	        if(!job2.waitForCompletion(true)) throw new IOException("JOB2 failed");
	        
	        //#######JOB3$$$$$$--OUTPUT : least and most volatile stocks
	        
	        System.out.println("  __  JOB3 instantiated");
	        
	        Job job3 =  Job.getInstance();	        
	        job3.setJarByClass(StockVolatility.class);
	        job3.setMapperClass(Map3.class);
	        job3.setReducerClass(Reduce3.class);
	
	        job3.setMapOutputKeyClass(Text.class);
	        job3.setMapOutputValueClass(Text.class);
	    
	        System.out.println("  __ JOB3 class set and file paramteres set");
	
	        
	        FileInputFormat.addInputPath(job3, new Path("phase3op_"+args[1]));
	        // Only job 3 writes to the output path the user passed in.
	        FileOutputFormat.setOutputPath(job3, new Path(args[1]));
	        
	        if(!job3.waitForCompletion(true)) throw new IOException("JOB3 failed");
		}
		catch(Exception ioe){
	
		  ioe.printStackTrace();
		  System.out.println(ioe.getMessage());
		  // Fails the run, so a caller or shell sees a non-zero exit status.
		  throw new RuntimeException(ioe);
		}
	}


}
