package me.solbedor.notes.tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import me.solbedor.notes.Ref;

import org.apache.commons.io.IOUtils;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * class for saving yaml part by part while all other content of the file is kept 
 * (need a template for other content)
 */
public class YamlSaver {
	//yaml from the yaml file
	private YamlConfiguration Yml;
	//template yaml file as an ArrayList
	private ArrayList<String> Lines = new ArrayList<String>();
	
	/**YamlSaver
	 * constructor to read from a file
	 * 
	 * @param f
	 * 		File to read from
	 */
	public YamlSaver(File f){
		//sets the Yml
		Yml = YamlConfiguration.loadConfiguration(f);
		//sets Lines
		Lines.addAll(Arrays.asList(read(f)));
	}

	/**
	 * YamlSaver
	 * constructor to read from an InputStream
	 * 
	 * @param in
	 * 		InputStream to read from
	 */
	@SuppressWarnings("resource")
	public YamlSaver(InputStream in){
		//set a temp array for the ba byte array conversion (stays empty if the stream can't be read)
		byte[] ba = new byte[0];
		//convert inputstream to array before reading the file
		try {
			ba = IOUtils.toByteArray(in);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		//set Bytearray inputstream for the reading
		InputStream br = new ByteArrayInputStream(ba);
		//set second Bytearray inputstream for the Yml
		InputStream br2 = new ByteArrayInputStream(ba);
		//sets Lines
		Lines.addAll(Arrays.asList(read(br)));
		Ref.console.sendMessage("FILE: "+Lines.size());
		//sets the Yml
		Yml = YamlConfiguration.loadConfiguration(new InputStreamReader(br2));
		Ref.console.sendMessage("YAML: "+Yml.getKeys(false).size());
		//close inputStream
		try {
			br.close();
			br2.close();
		} catch (IOException e) {
			//nothing when no InputStream
		}
	}
	
	/**
	 * method to read a file into a String Array
	 * 
	 * @param f
	 * 		File to be read
	 * @return
	 * 		String array of the file content
	 */
	private String[] read(File f){
		
		//generate ArrayList for String file content
		ArrayList<String> out = new ArrayList<String>();
		
		//try and catch that deals with the reading of the file
		try {
			//create file reader for file
			FileReader Fis = new FileReader(f);
			//read file
			BufferedReader Br = new BufferedReader(Fis);
			//String that will be placed into the array
			String line = null;
			//loop to put all the Strings into the array
			while ((line = Br.readLine()) != null){
				//add the String into the array
				out.add(line);
			}
			//close FileReader
			Fis.close();
			//close BufferedReader
			Br.close();
		} catch (FileNotFoundException e) {
			//if File can't be found
			System.out.println("[YmlReader] Failed to read File!");
			e.printStackTrace();
		} catch (IOException e) {
			//for other errors
			e.printStackTrace();
		}
		//return out array
		return out.toArray(new String[0]);
	}

	/**
	 * method to read a inputsteram into a string array
	 * 
	 * @param ins
	 * 		InputStream to read from
	 * @return
	 * 		String array of the inputStream content
	 */
	private String[] read(InputStream ins){
		
		//generate ArrayList for String input content
		ArrayList<String> out = new ArrayList<String>();

		//read inputStream
		BufferedReader Br = new BufferedReader(new InputStreamReader(ins));

		try {
			//String that will be placed into the array
			String line = null;
			//loop to put all the Strings into the array
			while ((line = Br.readLine()) != null){
				//add the String into the array
				out.add(line);
			}
		} catch (FileNotFoundException e) {
			//if File can't be found
			System.out.println("[YmlReader] Failed to read source!");
			e.printStackTrace();
		} catch (IOException e) {
			//for other errors
			e.printStackTrace();
		}
		//return out array
		return out.toArray(new String[0]);
	}
	
	/**
	 * method to access the complete YamlConfiguration
	 * 
	 * @return
	 * 		YamlConfiguration
	 */
	public YamlConfiguration yml(){
		return Yml;
	}

	/**
	 * method to set the yml in the YamlSaver
	 * 
	 * @param Yml
	 * 		YamlConfiguration to set
	 */
	public void setyml(YamlConfiguration Yml){
		this.Yml = Yml;
	}

	/**
	 * method to "save" all Yml Data into the file
	 * without writing the data is kept as strings in the file 
	 * with "saveToString()" and the os compatible encoding all characters get back into a file
	 * 
	 * @param f
	 * 		File to save into
	 * @return
	 * 		true when the file was written, false when it couldn't be
	 */
	public boolean save(File f){
		//try block for the saving
		try {
			//compile the final file first, so a failing compile leaves the file as it was
			String sout = compile();
			//set output with printWriter
			PrintWriter out = new PrintWriter(f);
			//pass on the compiled file
			out.println(sout);
			//tell writer to stop
			out.close();
			return true;
			//catch block for the exception if the file can't be saved to
		} catch (FileNotFoundException e) {
			System.out.println("[YmlReader] Failed to save Yaml File!");
			e.printStackTrace();
			return false;
		}

	}
	
	/**
	 * method to "save" all Yml Data into the file
	 * also when the data is updated like some places or content add
	 * 
	 * @param f
	 * 		File to save into
	 * @param ins
	 * 		InputStream to update from
	 * @param tf
	 * 		boolean command to update only the not written content (true) or all content (false)
	 * @return
	 * 		true when the file was written, false when it couldn't be
	 */
	public boolean save(File f, InputStream ins, boolean tf){
		String[] upds = read(ins);
		//try block for the saving
		try {
			//compile the final file first, so a failing compile leaves the file as it was
			String sout = compile(upds, tf);
			//set output with printWriter
			PrintWriter out = new PrintWriter(f);
			//pass on the compiled file
			out.println(sout);
			//tell writer to stop
			out.close();
			return true;
			//catch block for the exception if the file can't be saved to
		} catch (FileNotFoundException e) {
			System.out.println("[YmlReader] Failed to save Yaml File!");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * method to "save" all Yml Data into the file
	 * also when the data is updated like some places or content add
	 * 
	 * @param f
	 * 		File to save to
	 * @param ins
	 * 		File to update from
	 * @param tf
	 * 		boolean command to update only the not written content (true) or all content (false)
	 * @return
	 * 		true when the file was written, false when it couldn't be
	 */
	public boolean save(File f, File ins, boolean tf){
		try (FileInputStream in = new FileInputStream(ins)) {
			return save(f, in, tf);
		} catch (FileNotFoundException e) {
			System.out.println("[YmlReader] File for update doesn't exist!");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			//the update file couldn't be closed after the save
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * method to "save" all Yml Data into the file
	 * also when the data is updated like some places or content add
	 * 
	 * @param f
	 * 		File to save to
	 * @param ins
	 * 		InputStream to update from
	 * @param tf
	 * 		boolean command to update only the not written content (true) or all content (false)
	 * @return
	 * 		true when the file was written, false when it couldn't be
	 */
	public boolean saveCom(File f, InputStream ins, boolean tf){
		String[] upds = read(ins);
		//try block for the saving
		try {
			//compile the final file first, so a failing compile leaves the file as it was
			String sout = compileCom(upds, tf);
			//set output with printWriter
			PrintWriter out = new PrintWriter(f);
			//pass on the compiled file
			out.println(sout);
			//tell writer to stop
			out.close();
			return true;
			//catch block for the exception if the file can't be saved to
		} catch (FileNotFoundException e) {
			System.out.println("[YmlReader] Failed to save Yaml File!");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * method to "save" all Yml Data into the file
	 * also when the data is updated like some places or content add
	 * 
	 * @param f
	 * 		File to save to
	 * @param ins
	 * 		File to update from
	 * @param tf
	 * 		boolean command to update only the not written content (true) or all content (false)
	 * @return
	 * 		true when the file was written, false when it couldn't be
	 */
	public boolean saveCom(File f, File ins, boolean tf){
		try (FileInputStream in = new FileInputStream(ins)) {
			return saveCom(f, in, tf);
		} catch (FileNotFoundException e) {
			System.out.println("[YmlReader] File for update doesn't exist!");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			//the update file couldn't be closed after the save
			e.printStackTrace();
			return false;
		}
	}
	
	//compile if no update needed
	/**
	 * method to compile the String for the file with the memory Yml file if
	 * no file for update is specified
	 * 
	 * @return
	 * 		String for the new file
	 */
	private String compile(){
		//var for return for the converted Yml file
		String out = "";
		
		//generate ByteBuffer for Unicode fix of the saveToString()
		ByteBuffer bb = ByteBuffer.wrap(Yml.saveToString().getBytes(Charset.forName("UTF-8")));
		//generate CharBuffer for fix, decoded with the charset that encoded it
		CharBuffer cb = Charset.forName("UTF-8").decode(bb);
		//generate string from the buffered String
		String[] oyml = unpack(new String(Charset.forName("UTF-8").encode(cb).array(), Charset.forName("UTF-8")));
		
		//int for place in the YML
		int i = 0;
		
		//for loop to record the whole file
		for(String line : Lines){
			//if comment or blank line
			if(line.startsWith("#") || line.equals("")){
				out += "\n"+line;
			}else{
				//fix for Yaml found in oyml
				if(oyml.length != 0 && i == 0){
					//some unknown fix sometimes a line will show up at the beginning
					if(oyml[i].equals("")){
						i++;
					}
				}
				//if all data added
				if(i >= oyml.length){
					continue;
				}
				//if the types match
				if(!isList(line) || isList(line) && isList(oyml[i]) || 
						!isText(line) || isText(line) && isText(oyml[i])){
					try{
						//for loop for everything below the present line
						do{
							//add line into the return
							out += "\n"+oyml[i++];
							//when reached end of file exception will be thrown
						}while (isList(oyml[i]) || isText(oyml[i]));
					}catch(IndexOutOfBoundsException e){
						//nothing here
					}
				}
			}
		}
		
		//add rest of Array into the return String
		while (i < oyml.length){
			//append return
			out += "\n"+oyml[i++];
		}
		
		//return the converted Yml String without the first "\n" as cut
		//with substring (nothing to cut when it is empty)
		return out.isEmpty() ? out : out.substring(1);
	}

	//compile if update is needed
	/**
	 * method to compile the String for the file with the memory Yml file
	 * and append the lines of the update source
	 * 
	 * @param upds
	 * 		lines to update from
	 * @param tf
	 * 		boolean command to update only the not written content (true) or all content (false)
	 * 
	 * @return
	 * 		String for the new file
	 */
	private String compile(String[] upds, Boolean tf){
		//var for return for the converted Yml file
		String out = "";
		
		//generate ByteBuffer for Unicode fix of the saveToString()
		ByteBuffer bb = ByteBuffer.wrap(Yml.saveToString().getBytes(Charset.forName("UTF-8")));
		//generate CharBuffer for fix, decoded with the charset that encoded it
		CharBuffer cb = Charset.forName("UTF-8").decode(bb);
		//generate string from the buffered String
		String[] oyml = unpack(new String(Charset.forName("UTF-8").encode(cb).array(), Charset.forName("UTF-8")));
		
		//int for place in the YML
		int i = 0;
		
		//for loop to record the whole file
		for(String line : Lines){
			//if comment or blank line
			if(line.startsWith("#") || line.equals("")){
				out += "\n"+line;
			}else{
				//fix for Yaml found in oyml
				if(oyml.length != 0 && i == 0){
					//some unknown fix sometimes a line will show up at the beginning
					if(oyml[i].equals("")){
						i++;
					}
				}
				//if all data added
				if(i >= oyml.length){
					continue;
				}
				//if the types match
				if(!isList(line) || isList(line) && isList(oyml[i]) || 
						!isText(line) || isText(line) && isText(oyml[i])){
					try{
						//for loop for everything below the present line
						do{
							//add line into the return
							out += "\n"+oyml[i++];
							//when reached end of file exception will be thrown
						}while (isList(oyml[i]) || isText(oyml[i]));
					}catch(IndexOutOfBoundsException e){
						//nothing here
					}
				}
			}
		}
		
		//add rest of Array into the return String
		while (i < oyml.length){
			//append return
			out += "\n"+oyml[i++];
		}
		
		//if need to update not everything
		//sets the starting line which not to cut off
		if(tf.booleanValue()){
			//set i to size of memory file
			i = Lines.size();
		}else{
			//set i to 0 not to exclude anything
			i = 0;
		}
		
		//for loop to write needed content into the yml
		for(;i<upds.length;i++){
			//add into return String
			out += "\n"+upds[i];
		}
		
		//return the converted Yml String without the first "\n" as cut
		//with substring (nothing to cut when it is empty)
		return out.isEmpty() ? out : out.substring(1);
	}
	
	//compile if update needed, update lines are merged with the Yml data
	/**
	 * method to compile the String for the file with the memory Yml file
	 * and the comments and blank lines of the update source
	 * 
	 * @param upds
	 * 		lines to update from
	 * @param tf
	 * 		boolean command to update only the not written content (true) or all content (false)
	 * 
	 * @return
	 * 		String for the new file
	 */
	private String compileCom(String[] upds, Boolean tf){
		//var for return for the converted Yml file
		String out = "";
		
		//generate ByteBuffer for Unicode fix of the saveToString()
		ByteBuffer bb = ByteBuffer.wrap(Yml.saveToString().getBytes(Charset.forName("UTF-8")));
		//generate CharBuffer for fix, decoded with the charset that encoded it
		CharBuffer cb = Charset.forName("UTF-8").decode(bb);
		//generate string from the buffered String
		String[] oyml = unpack(new String(Charset.forName("UTF-8").encode(cb).array(), Charset.forName("UTF-8")));
		
		//int for place in the YML
		int i = 0;
		
		//for loop to record the whole file
		for(String line : Lines){
			//if comment or blank line
			if(line.startsWith("#") || line.equals("")){
				out += "\n"+line;
			}else{
				//fix for Yaml found in oyml
				if(oyml.length != 0 && i == 0){
					//some unknown fix sometimes a line will show up at the beginning
					if(oyml[i].equals("")){
						i++;
					}
				}
				//if all data added
				if(i >= oyml.length){
					continue;
				}
				//if the types match
				if(!isList(line) || isList(line) && isList(oyml[i]) || 
						!isText(line) || isText(line) && isText(oyml[i])){
					try{
						//for loop for everything below the present line
						do{
							//add line into the return
							out += "\n"+oyml[i++];
							//when reached end of file exception will be thrown
						}while (isList(oyml[i]) || isText(oyml[i]));
					}catch(IndexOutOfBoundsException e){
						//nothing here
					}
				}
			}
		}

		//index for the place in the update lines
		int n;
		//if need to update not everything
		//sets the starting line which not to cut off
		if(tf.booleanValue()){
			//set n to size of memory file
			n = Lines.size();
		}else{
			//set n to 0 not to exclude anything
			n = 0;
		}
		
		//for loop to write needed content into the yml
		for(;n<upds.length;n++){
			//comment or blank line of the update
			if(upds[n].startsWith("#") || upds[n].equals("")){
				out += "\n"+upds[n];
			}else{
				//fix for Yaml found in oyml
				if(oyml.length != 0 && i == 0){
					//some unknown fix sometimes a line will show up at the beginning
					if(oyml[i].equals("")){
						i++;
					}
				}
				//if all data added
				if(i >= oyml.length){
					continue;
				}
				//if the types match
				if(!isList(upds[n]) || isList(upds[n]) && isList(oyml[i]) || 
						!isText(upds[n]) || isText(upds[n]) && isText(oyml[i])){
					try{
						//for loop for everything below the present line
						do{
							//add line into the return
							out += "\n"+oyml[i++];
							//when reached end of file exception will be thrown
						}while (isList(oyml[i]) || isText(oyml[i]));
					}catch(IndexOutOfBoundsException e){
						//nothing here
					}
				}
			}
		}
		
		//add rest of Array into the return String
		while (i < oyml.length){
			//append return
			out += "\n"+oyml[i++];
		}
		
		//return the converted Yml String without the first "\n" as cut
		//with substring (nothing to cut when it is empty)
		return out.isEmpty() ? out : out.substring(1);
	}
	
	/**
	 * method to extract the content from the saved yml from the file
	 * 
	 * @return
	 * 		the lines from the Yml String
	 */
	private String[] unpack(String Str){
		
		//var to hold the lines
		ArrayList<String> lines = new ArrayList<String>();
		
		//var to hold the chars
		char[] chars = Str.toCharArray();
		
		//var to write the line
		String line;
		
		//var for the "\n" last location
		int start = 0;
		
		//for loop to get all lines
		for(int i = 0; i < chars.length; i++){
			//check if it is a the end of the line
			if(chars[i] == '\n'){
				//reset line
				line = "";
				//for loop to get all characters into the line
				while(start < i){
					line += chars[start++];
				}
				//check if line isn't a comment
				if(!line.startsWith("#")){
					//add to array
					lines.add(line);
				}
				//set start to i+1 which is now the end of prev line
				start = i+1;
			}
		}
		
		//return array
		return lines.toArray(new String[0]);
	}
	
	/**
	 * method to check if the present line is a list in the Yml file
	 * 
	 * @param Str
	 * 		String to check for
	 * 
	 * @return
	 * 		true if it is an item in list, false else
	 */
	private boolean isList(String Str){
		if(Str == null){
			return false;
		}
		//var for the place of the list marker "- "
		int e = Str.indexOf("- ");
		//no marker means no list item
		if(e == -1){
			return false;
		}
		//temp var to read the bytes
		Byte t;
		//set it to Space
		t = new Byte((byte) ' ');
		//for loop to test the bytes of the String
		for (byte b : Str.substring(0,e).getBytes()){
			//check if it is a space
			if(!t.equals(b)){
				//if not it will return false
				return false;
			}
		}
		//if no mismatch is found it will return true
		return true;
	}
	
	/**
	 * method to check if the present line contains a text item (String)
	 * 
	 * @param Str
	 * 		String to check for
	 * 
	 * @return
	 * 		true if it is an item is a text item
	 */
	private boolean isText(String Str){
		if(Str == null){
			return false;
		}
		//var for the place of the first :
		int e = Str.indexOf(':');
		//no : means it is text
		if(e == -1){
			return true;
		}
		//new String (text part)
		String st = Str.substring(0,e);
		//set location for the last space before the :
		e = st.lastIndexOf(' ');
		//if no space then it is not a text but has a :
		if(e == -1){
			return false;
		}
		//temp var to read the bytes
		Byte t;
		//set it to Space
		t = new Byte((byte) ' ');
		//for loop to test the bytes of the String
		for (byte b : st.substring(0,e).getBytes()){
			//check if it is a space
			if(!t.equals(b)){
				//if not it will return true
				return true;
			}
		}
		//if no mismatch is found it will return false
		return false;
	}
}
