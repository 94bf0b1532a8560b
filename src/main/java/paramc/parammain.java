/*
 * Watches a directory (the first argument, or a default) for file modifications, and each time
 * project.settings changes it parses the file as JSON. If the instance object's
 * "@automaticShutdown" value is not 30, it sets it to "30" and rewrites the whole file. The loop
 * runs until the process is stopped.
 */
package paramc;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class parammain {

	
	public static void main(String[] args) throws IOException, InterruptedException, ParseException {
		
		//Keep the cloud9 instance's automatic shutdown setting at 30.
		
		String dir = args.length > 0 ? args[0] : "/home/ec2-user/environment/.c9";
		String filename = "project.settings";
		
		Path path = FileSystems.getDefault().getPath(dir);
		try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
		    // Only modify events are registered, so creating or deleting the file triggers
		    // nothing. The rewrite below raises another modify event, but that pass finds 30 and
		    // writes nothing, so it does not loop.
		    path.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
		    WatchKey wk;

		    while (true) {
		        // Blocks until the watched directory reports a change.
		        wk = watchService.take();
		        for (WatchEvent<?> event : wk.pollEvents()) {
		            //event.context() gives the path of the modified entry relative to the watched directory
		        	
		            Path relativePath = (Path) event.context();
		            
		            // endsWith compares whole name elements, so "old-project.settings" does not
		            // match.
		            if (relativePath.endsWith(filename)) {
			            // parsing the settings file
			            Object obj;
			            try (FileReader reader = new FileReader(dir + "/" + filename)) {
			            	obj = new JSONParser().parse(reader);
			            } catch (ParseException e) {
			            	// Read while another process is still writing: its next modify event brings the whole file.
			            	continue;
			            }
			              
			            JSONObject jo = (JSONObject) obj;  
			            
			            JSONObject instance = (JSONObject) jo.get("instance");
			            // Compares the value as text, so a JSON number 30 also passes.
			            String state = instance.get("@automaticShutdown").toString();
			            if (!"30".equals(state)) {
			            	instance.put("@automaticShutdown", "30");
			            	try(FileWriter file = new FileWriter(dir + "/" + filename)) {
                                file.write(jo.toJSONString());
                            }

			            }
		            }
		            
		        }
		        
		        
		        // Without reset the key is never queued again, and no further events arrive.
		        wk.reset();
		    }
		} 

	}

}
