/*
 * Exports the contents of a MySQL database into an Excel workbook built with Apache POI. Each
 * stored image blob is written to a PNG file on disk, and that file's path goes in the matching
 * cell. main reads the output path and login details from the command line and opens one
 * connection. It then runs five sections in a fixed order: project, regions, tasks grouped by
 * project and region, slices, and results. Each section fills its own sheet and prints progress or
 * a summary table to standard output. The sections share the connection and the stmt and rs
 * variables, which each section's finally block closes and resets. An SQLException in any section
 * returns from main before the workbook is saved, while a file error is printed and the run goes
 * on to the next section.
 */
package edu.jhu.ece.webmill;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

// This file defines a command-line tool for reporting on project summary details
//	The command-line arguments consist of [Excel File] [mysql-username] [mysql-password]
// 		[database-string (optional)]	
public class reportProjectDetails
{
	//=============================================
	//=============================================
	public static void main(String[] args)
	{
		//---------
		System.out.println("");
		// The usage line is printed on every run, before the arguments are read, so it shows even
		// when too few arguments are given.
		System.out.println("edu.jhu.ece.webmill.reportProjectDetails " + 
			"[Excel File] " +
			"[mysql-username] " +
			"[mysql-password] " +
			"[database string | optional]");
		System.out.println("");
		
		//---------
		//Database login-params
		// Connection to database
		String excelFile	= args[0];
		// At least three arguments are required; with fewer, reading args[1] or args[2] throws
		// ArrayIndexOutOfBoundsException and ends the program.
		String username 	= args[1];
		String password 	= args[2];
		// The default host/schema is used unless a fourth argument overrides it, for example
		// "dbhost/otherDb".
		String database		= "localhost/webMill";
			if(args.length > 3)
				database = args[3];
				
		// Excel
		HSSFWorkbook wb		= new HSSFWorkbook();
		
		//---------
		// Setup MySQL Connection
		Statement	stmt	= null;
		ResultSet	rs		= null;
		Connection	conn	= null;
		
		
		//---------
		try
		{
			// Loading the driver class makes it available to DriverManager; on any failure main
			// prints a message and returns before connecting or writing anything.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		}
		catch (Exception ex)
		{
			System.out.println("Unable to load MySQL driver");
			return;
		}
		
		try 
		{
			conn = DriverManager.getConnection("jdbc:mysql://" + database + "?" + 
				"user=" + username + "&password=" + password);
		}	 
		catch (SQLException ex) 
		{
			    // handle any errors
			    System.out.println("SQLException: " + ex.getMessage());
			    // A failed connection ends main here, so no sheets, image files or workbook are
			    // produced.
			    System.out.println("SQLState: " + ex.getSQLState());
			    System.out.println("VendorError: " + ex.getErrorCode());
			    return;
		}
		
		//---------
		// Get project details
		try
		{
			// One Statement and ResultSet at a time are held in stmt and rs; every section
			// reassigns them and its finally block closes them, while conn stays open for all
			// sections.
			stmt				= conn.createStatement();
			rs					= stmt.executeQuery("SELECT * FROM project");
			// The boolean result is not checked here; the later rs.first() test decides whether
			// any project values are written.
			rs.first();
			
			//---------
			// Process sheet
			HSSFSheet sheet		= wb.getSheet("project");
			// The workbook starts out empty, so this lookup finds nothing and the sheet is
			// created; the same get-or-create pattern opens every section.
			if(sheet == null)
				sheet				= wb.createSheet("project");
			
			//header
			HSSFRow row			= sheet.createRow(0);				//header
			// The project sheet is laid out vertically: labels go down column 0 in rows 0 to 4,
			// and the matching values go in column 1 of rows 1 to 4.
			HSSFCell cell		= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("Project");
			row					= sheet.createRow(1);				//id
			cell				= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("id");
			row					= sheet.createRow(2);					//contact
			cell				= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("contact");
			row					= sheet.createRow(3);				//description
			cell				= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("description");
			row					= sheet.createRow(4);					//title
			cell				= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("title");

			//get-existing or create row/cell; an empty project table leaves the values out
			if (rs.first()) {
			// Rows 1 to 4 already exist from the label step, so getRow returns them; only column 0
			// is filled, so getCell(1) returns null and the value cell is created.
			row					= sheet.getRow(1);
			cell				= row.getCell(1);
			if(cell == null)
				cell				= row.createCell(1, HSSFCell.CELL_TYPE_NUMERIC);
				// Only the createCell line belongs to the if above; setCellValue runs whether the
				// cell was found or created, and only the first project row is placed in the
				// sheet.
				cell.setCellValue(rs.getInt("id"));	//Note: our data should only contain one project
			row					= sheet.getRow(2);
			cell				= row.getCell(1);
			if(cell == null)
				cell				= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("contact"));
			row					= sheet.getRow(3);
			cell				= row.getCell(1);
			if(cell == null)
				cell				= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("description"));
			row					= sheet.getRow(4);
			cell				= row.getCell(1);
			if(cell == null)
				cell				= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("title"));
			
			//---------
			// print names
			rs.first();
			// Unlike the sheet, the console table lists every project row, each wrapped in ###
			// markers and separated by tabs.
			System.out.println("###\t" + "ID" + "\t" + "Contact" + "\t" + "Description" + "\t" + "Title" + "\t" + "###");
			// The do-while prints the current row before calling next, which is correct here
			// because the enclosing rs.first() check guarantees at least one row.
			do
			{
				System.out.println("###\t" + rs.getInt("id") + "\t" + rs.getString("contact") + 
					"\t" + rs.getString("description") + "\t" + rs.getString("title") + "\t" + "###");
			}while(rs.next());
			}
		}
		catch (SQLException ex) 
		{
			    // handle any errors
			    System.out.println("SQLException: " + ex.getMessage());
			    // Returning here skips every later section and the workbook save, though the
			    // finally block below still closes rs and stmt.
			    System.out.println("SQLState: " + ex.getSQLState());
			    System.out.println("VendorError: " + ex.getErrorCode());
			    return;
		}
		finally
		{
			// Close failures are ignored so that cleanup never hides the outcome of the section.
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException sqlEx) 
				{  
					// ignore
				}
				
				// Resetting to null means that if the next section fails before assigning new
				// objects, its finally block skips them instead of closing these already-closed
				// ones again.
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException sqlEx) 
				{ 
					// ignore
				}
				
				stmt = null;
			}
		}
		// A blank line separates the project summary from the region output.
		System.out.println("");
		
		
		
		//---------
		// Get region details
		try
		{
			stmt				= conn.createStatement();
			// Every region row is exported, one spreadsheet row each, from row 2 downward.
			rs					= stmt.executeQuery("SELECT * FROM region");
			rs.first();					
			
			//---------
			// Process sheet
			HSSFSheet sheet		= wb.getSheet("region");
			if(sheet == null)
				sheet				= wb.createSheet("region");
			
			// Row 0 holds the sheet title, and row 1 holds the column headings that the data rows
			// below follow.
			HSSFRow row			= sheet.createRow(0);
			HSSFCell cell		= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("Regions");
			row					= sheet.createRow(1);
			cell				= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("id");
			cell				= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("title");
			cell				= row.createCell(2, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("description");
			cell				= row.createCell(3, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("taskOrder");
			cell				= row.createCell(4, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("reqAcc");
			cell				= row.createCell(5, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("reqNum");
			cell				= row.createCell(6, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("tutorialURL");
			cell				= row.createCell(7, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("logo-file");
			cell				= row.createCell(8, HSSFCell.CELL_TYPE_STRING);
				// No data is written under this last heading; each data row fills only columns 0
				// to 7.
				cell.setCellValue("Remove Region (edit only)");
			

			//output files
			String logoDir		= "." + File.separator + "regionLogos";
			(new File(logoDir)).mkdirs();
			
			
			//---------
			// print names & put into excel
			rs.first();
			// The logo directory is created beforehand (mkdirs does nothing if it already exists),
			// so the file writes below have a parent folder.
			System.out.println("###\t" + "ID" + "\t" + "title" + "\t" + "Description" + "\t" + "###");
			// Data rows start at 2, below the title row and the heading row; each region row
			// advances the index by one.
			int currentRowIndex	= 2;
			// The do-while runs only when rs.first() finds a row; for an empty region table only
			// the two header rows remain.
			if (rs.first())
			do
			{
				System.out.println("###\t" + rs.getInt("id") + "\t" + rs.getString("title") + "\t" + rs.getString("description") + "\t" + "###");

				// create items in the row
				
					//get-existing or create row
					row					= sheet.getRow(currentRowIndex);
					if(row == null)
						row					= sheet.createRow(currentRowIndex);
					
					//get-existing or create cell
					cell				= row.getCell(0);
					if(cell == null)
						cell				= row.createCell(0, HSSFCell.CELL_TYPE_NUMERIC);
					cell.setCellValue(rs.getInt("id"));
					
					cell				= row.getCell(1);
					if(cell == null)
						cell				= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(rs.getString("title"));
					
					cell				= row.getCell(2);
					if(cell == null)
						cell				= row.createCell(2, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(rs.getString("description"));
					
					cell				= row.getCell(3);
					if(cell == null)
						cell				= row.createCell(3, HSSFCell.CELL_TYPE_NUMERIC);
					// taskOrder, reqAcc and reqNum are read as ints and stored as numeric cells.
					cell.setCellValue(rs.getInt("taskOrder"));
					
					cell				= row.getCell(4);
					if(cell == null)
						cell				= row.createCell(4, HSSFCell.CELL_TYPE_NUMERIC);
					cell.setCellValue(rs.getInt("reqAcc"));
					
					cell				= row.getCell(5);
					if(cell == null)
						cell				= row.createCell(5, HSSFCell.CELL_TYPE_NUMERIC);
					cell.setCellValue(rs.getInt("reqNum"));
					
					cell				= row.getCell(6);
					if(cell == null)
						cell				= row.createCell(6, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(rs.getString("tutorialURL"));
				
					// export the logo image to a file and put its path in the cell
					cell				= row.getCell(7);
					if(cell == null)
						cell				= row.createCell(7, HSSFCell.CELL_TYPE_STRING);
					// Logo bytes go to a file rather than into the sheet; the cell holds the file
					// path, or the literal text "null" when the column is SQL NULL.
					Blob logoBlob		= rs.getBlob("logo");
					if(logoBlob == null)
						cell.setCellValue("null");
					else
					{
						// Example: region id 3 gives ./regionLogos/RegionLogo_3.png on a system
						// whose separator is "/"; the same id always overwrites the same file.
						String filename		= logoDir + File.separator + "RegionLogo_" + rs.getInt("id") + ".png";
						OutputStream out 	= new FileOutputStream(filename);
						// Blob positions are 1-based in JDBC, so getBytes(1, length) reads the
						// whole blob; the length is cast to int because a byte array is
						// int-indexed.
						out.write(logoBlob.getBytes(1, (int)logoBlob.length()));
						out.close();
						cell.setCellValue(filename);
					}
				
				// next
				currentRowIndex++;
			}while(rs.next());
		}
		catch (SQLException ex) 
		{
			    // handle any errors
			    System.out.println("SQLException: " + ex.getMessage());
			    System.out.println("SQLState: " + ex.getSQLState());
			    System.out.println("VendorError: " + ex.getErrorCode());
			    return;
		}
		catch (FileNotFoundException e) {
			// FileNotFoundException is listed before IOException because it is a subclass; either
			// way the trace is printed, the region sheet keeps the rows filled so far, and main
			// goes on to the tasks.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			// Same cleanup as in the project section, so the task section starts with no open
			// result set.
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException sqlEx) 
				{  
					// ignore
				}
				
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException sqlEx) 
				{ 
					// ignore
				}
				
				stmt = null;
			}
		}

		
		//---------
		// Get the tasks (sort by region)
		try
		{
			// This will determine how many tabs we need to generate
			stmt			= conn.createStatement();
			// Each distinct project/region pair found here becomes one sheet and one directory.
			rs				= stmt.executeQuery("select distinct projectID,regionID from task");
			// prj and reg are parallel lists: entry i of each together form pair i.
			Vector<Integer>	prj	= new Vector();
			Vector<Integer>	reg	= new Vector();
			// Rows are read until the cursor moves past the last one, leaving one entry per
			// distinct project/region pair; first() is false when there are no tasks.
			if (rs.first())
			while(rs.isAfterLast() == false)
			{
				// Copying the pairs into memory is needed because the per-pair query below runs on
				// the same Statement, which closes this result set.
				prj.add(rs.getInt("projectID"));
				reg.add(rs.getInt("regionID"));
				// Moving past the last row makes isAfterLast true and ends the loop.
				rs.next();
			}
			
			// Make a tab for each
			for(int i=0;i<prj.size();i++)
			{
				//----------
				// Get the current details
				int prjID		= prj.get(i);
				int regID		= reg.get(i);
				// Example: project 1 and region 2 give the sheet name and directory name
				// "task-1-2"; the dash keeps pairs such as 1/23 and 12/3 apart.
				String sheetID	= "task-" + prjID + "-" + regID;	
				
				//----------
				// Create sub-directory for each task
				String taskDir	= "." + File.separator + sheetID;
				(new File(taskDir)).mkdirs();
				
				//----------
				// Query Database
				System.out.println("Loading tasks for " + sheetID);
				// The directory ./task-<project>-<region> is created just before this, so every
				// mask image for the pair lands in it.
				HSSFSheet sheet		= wb.getSheet(sheetID);
				if(sheet == null)
					sheet				= wb.createSheet(sheetID);

				//Create Header
				HSSFRow row		= sheet.createRow(0);
				// Row 0 repeats the word sheetID as a title; row 1 holds the column headings, and
				// columns 10 to 13 take the project, region and slice ids plus one edit-only
				// heading with no data.
				HSSFCell cell	= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("sheetID");
				row					= sheet.createRow(1);
				cell				= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("id");
				cell				= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("catchTrial");
				cell				= row.createCell(2, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("exampleTrial");
				cell				= row.createCell(3, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("guid");
				cell				= row.createCell(4, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("importance");
				cell				= row.createCell(5, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("initialMask");
				cell				= row.createCell(6, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("notes");
				cell				= row.createCell(7, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("probabilityMax");
				cell				= row.createCell(8, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("probabilityMin");
				cell				= row.createCell(9, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("truthResult");
				cell				= row.createCell(10, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("projectId");
				cell				= row.createCell(11, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("regionId");
				cell				= row.createCell(12, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("sliceId");
				cell				= row.createCell(13, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue("Remove Task (edit only)");
				
				//Load up database information
				rs				= stmt.executeQuery("select * from task where projectID=" + prjID + " and regionID=" + regID);

				//Export initial masks and truth results
				rs.first();
				// Task rows start at row 2, and each task row of the per-pair query becomes one
				// spreadsheet row.
				int currentRow	= 2;
				// No rs.first() guard is used here because each pair came from the task table
				// itself, so its query has at least one row.
				while(rs.isAfterLast() == false)
				{
					//----------
					//Create Row
					row					= sheet.createRow(currentRow);
					
					//----------
					//Create Cells... also enter data as we go...
					
					//id
					cell				= row.createCell(0, HSSFCell.CELL_TYPE_NUMERIC);
					// The id, importance and probability columns are numeric cells; catchTrial,
					// exampleTrial, guid and notes are stored as text from getString.
					cell.setCellValue(rs.getInt("id"));
					// catchTrial
					cell				= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(rs.getString("catchTrial"));
					// exampleTrial
					cell				= row.createCell(2, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(rs.getString("exampleTrial"));
					
					// guid
					cell				= row.createCell(3, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(rs.getString("guid"));
					
					// importance
					cell				= row.createCell(4, HSSFCell.CELL_TYPE_NUMERIC);
					cell.setCellValue(rs.getFloat("importance"));
					
					//download the png images
							
					// Initial Mask
					cell				= row.createCell(5, HSSFCell.CELL_TYPE_STRING);
					// An empty initial mask leaves an empty-string cell, unlike the region logo,
					// which writes "null".
					Blob myBlob			= rs.getBlob("initialMask");
					if(myBlob == null)
						cell.setCellValue("");
					else
					{
						// Example: task 17 in region 2 on slice 5 gives
						// ./task-1-2/InitialMask_17_reg2_sl5.png when the pair is project 1,
						// region 2.
						String filename		= taskDir + File.separator + "InitialMask_" + rs.getInt("id") + "_reg" + rs.getInt("regionId") + "_sl" + rs.getInt("sliceId") + ".png";
						OutputStream out 	= new FileOutputStream(filename);
						out.write(myBlob.getBytes(1, (int)myBlob.length()));
						out.close();
						cell.setCellValue(filename);
					}
					// myBlob is cleared so the truth-result step below starts from a fresh value.
					myBlob			= null;
							
					//notes
					cell				= row.createCell(6, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(rs.getString("notes"));
					
					//probabilityMax
					cell				= row.createCell(7, HSSFCell.CELL_TYPE_NUMERIC);
					cell.setCellValue(rs.getFloat("probabilityMax"));
					
					//probabilityMin
					cell				= row.createCell(8, HSSFCell.CELL_TYPE_NUMERIC);
					cell.setCellValue(rs.getFloat("probabilityMin"));

					// Truth Result
					cell				= row.createCell(9, HSSFCell.CELL_TYPE_STRING);
					myBlob			= rs.getBlob("truthResult");
					if(myBlob == null)
						cell.setCellValue("");
					else
					{
						// The truth mask follows the same naming scheme with the prefix
						// TruthResult_, so both images of one task share the same id, region and
						// slice suffix.
						String filename		= taskDir + File.separator + "TruthResult_" + rs.getInt("id") + "_reg" + rs.getInt("regionId") + "_sl" + rs.getInt("sliceId") + ".png";
						OutputStream out 	= new FileOutputStream(filename);
						out.write(myBlob.getBytes(1, (int)myBlob.length()));
						out.close();
						cell.setCellValue(filename);
					}
					myBlob			= null;
					
					// Project & Region Extra
					cell				= row.createCell(10, HSSFCell.CELL_TYPE_NUMERIC);
					// These columns repeat the pair already in the sheet name, next to the slice
					// id, so each row stands on its own.
					cell.setCellValue(rs.getInt("projectId"));
					cell				= row.createCell(11, HSSFCell.CELL_TYPE_NUMERIC);
					cell.setCellValue(rs.getInt("regionId"));
					cell				= row.createCell(12, HSSFCell.CELL_TYPE_NUMERIC);
					cell.setCellValue(rs.getInt("sliceId"));
					
					//----------
					// Advance Row
					currentRow++;	
					// Advancing the cursor is the only way this loop ends, once it moves past the
					// last row.
					rs.next();
				}
			}
		}
		catch (SQLException ex) 
		{

			// The stack trace is printed as well as the SQL state and vendor code; then main
			// returns without saving the workbook.
			ex.printStackTrace();
			
			    // handle any errors
			    System.out.println("SQLException: " + ex.getMessage());
			    System.out.println("SQLState: " + ex.getSQLState());
			    System.out.println("VendorError: " + ex.getErrorCode());
			    return;
		}
		catch (FileNotFoundException e) {
			// An image-file failure stops the task export at that point, but the slice and result
			// sections and the save still run.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			// The stmt closed here is the one reused for every per-pair query, which also closes
			// the last per-pair result set.
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException sqlEx) 
				{  
					// ignore
				}
				
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException sqlEx) 
				{ 
					// ignore
				}
				
				stmt = null;
			}
		}			
				
				
				
		//---------
		// Get the slices
		try
		{
			stmt				= conn.createStatement();
			// Each slice row becomes one spreadsheet row, and its two images are written into
			// ./slices.
			rs					= stmt.executeQuery("select * from slice");
			String sliceDir		= "." + File.separator + "slices";
			(new File(sliceDir)).mkdirs();
			
			//---------
			// Process sheet
			System.out.println("Loading raw data");
			// The slices sheet carries the raw image paths and slice metadata; columns 8 to 12 are
			// edit-only headings, and no export data is written under them.
			HSSFSheet sheet		= wb.getSheet("slices");
			if(sheet == null)
				sheet				= wb.createSheet("slices");
			
			//Header
			HSSFRow row		= sheet.createRow(0);
			HSSFCell cell	= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("Raw Data Slices");
			row			= sheet.createRow(1);
			cell		= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("id");
			cell		= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("guid");
			cell		= row.createCell(2, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("imageData");
			cell		= row.createCell(3, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("localizerImage");
			cell		= row.createCell(4, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("orientation");
			cell		= row.createCell(5, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("slice");
			cell		= row.createCell(6, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("subjectID");
			cell		= row.createCell(7, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("volumeID");
			cell		= row.createCell(8, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("Remove Slice (edit only)");
			cell		= row.createCell(9, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("Add Task for ProjectID-RegionID-[E|C|N] (edit only)");
			cell		= row.createCell(10, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("Add Task Notes (edit only)");
			cell		= row.createCell(11, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("Add Initial Mask PNG (edit only)");
			cell		= row.createCell(12, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("Add Truth Mask PNG (edit only)");
			
			int currentRow	= 2;
			// Without a row, first() is false and the loop is skipped, leaving only the two header
			// rows.
			if (rs.first())
			while(rs.isAfterLast() == false)
			{
				//Create Row
				row					= sheet.createRow(currentRow);
				
				// id
				cell				= row.createCell(0, HSSFCell.CELL_TYPE_NUMERIC);
				cell.setCellValue(rs.getInt("id"));
				
				// guid
				cell				= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("guid"));
				
				// export the images to files and put their paths in the cells
				
				//imageData 
				cell				= row.createCell(2, HSSFCell.CELL_TYPE_STRING);
				// imageData and localizerImage are each written to a separate PNG; a NULL column
				// leaves an empty-string cell.
				Blob myBlob			= rs.getBlob("imageData");
				if(myBlob == null)
					cell.setCellValue("");
				else
				{
					// Example: slice id 4 with subjectID "A", volumeID "B" and slice number 14
					// gives ./slices/imageData_4_subA_volB_sl14.png.
					String filename		= sliceDir + File.separator + "imageData_" + rs.getInt("id") + "_sub" + rs.getString("subjectID") + "_vol" + rs.getString("volumeID") + "_sl" + rs.getInt("slice") + ".png";
					OutputStream out 	= new FileOutputStream(filename);
					out.write(myBlob.getBytes(1, (int)myBlob.length()));
					out.close();
					cell.setCellValue(filename);
				}
				myBlob					= null;
				
				//localizerImage
				cell				= row.createCell(3, HSSFCell.CELL_TYPE_STRING);
				myBlob			= rs.getBlob("localizerImage");
				if(myBlob == null)
					cell.setCellValue("");
				else
				{
					// The localizer file uses the same suffix as imageData, so the two images of
					// one slice sort side by side.
					String filename		= sliceDir + File.separator + "localizerImage_" + rs.getInt("id") + "_sub" + rs.getString("subjectID") + "_vol" + rs.getString("volumeID") + "_sl" + rs.getInt("slice") + ".png";
					OutputStream out 	= new FileOutputStream(filename);
					out.write(myBlob.getBytes(1, (int)myBlob.length()));
					out.close();
					cell.setCellValue(filename);
				}
				myBlob					= null;
					
				//orientation
				cell				= row.createCell(4, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("orientation"));
				
				//slice
				cell				= row.createCell(5, HSSFCell.CELL_TYPE_NUMERIC);
				// The slice number is numeric, while subjectID and volumeID are kept as text, just
				// as they were read into the file names.
				cell.setCellValue(rs.getInt("slice"));				
				
				//subjectID
				cell				= row.createCell(6, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("subjectID"));

				//volumeID
				cell				= row.createCell(7, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("volumeID"));				
				
				//Next
				currentRow++;	
				// The cursor moves forward once per exported row, and the loop ends after the last
				// slice.
				rs.next();
			}
		}
		catch (SQLException ex) 
		{
			ex.printStackTrace();
			
			    // handle any errors
			    System.out.println("SQLException: " + ex.getMessage());
			    System.out.println("SQLState: " + ex.getSQLState());
			    System.out.println("VendorError: " + ex.getErrorCode());
			    return;
		}
		catch (FileNotFoundException e) {
			// As in the other sections, a file error leaves the slice sheet partly filled and the
			// program goes on to the results.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			// The slice statement is released here before the result query opens a new one.
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException sqlEx) 
				{  
					// ignore
				}
				
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException sqlEx) 
				{ 
					// ignore
				}
				
				stmt = null;
			}
		}		

		//---------
		// Get Result Details
		try
		{
			stmt				= conn.createStatement();
			// The join keeps only results whose task and slice rows both exist, and it adds the
			// slice's subjectID, volumeID and slice number to each result row.
			rs					= stmt.executeQuery("select result.*, slice.subjectID, slice.volumeID, slice.slice from result, task, slice where result.taskID=task.id and task.sliceID=slice.ID");
			String resultDir	= "." + File.separator + "results";
			(new File(resultDir)).mkdirs();
			
			//---------
			// Process sheet
			System.out.println("Extracting result images");
			// The results sheet has fixed columns 0 to 9, followed by five metric columns filled
			// from the decoded metrics blob.
			HSSFSheet sheet		= wb.getSheet("results");
			if(sheet == null)
				sheet				= wb.createSheet("results");
			
			//Header
			HSSFRow row		= sheet.createRow(0);
			HSSFCell cell	= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("Result Slices");
			row			= sheet.createRow(1);
			cell		= row.createCell(0, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("id");
			cell		= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("result");
			cell		= row.createCell(2, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("timespent");
			cell		= row.createCell(3, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("timestamp");
			cell		= row.createCell(4, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("tutorial");
			cell		= row.createCell(5, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("taskId");
			cell		= row.createCell(6, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("userId");
			cell		= row.createCell(7, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("subjectID");
			cell		= row.createCell(8, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("volumeID");
			cell		= row.createCell(9, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("slice");
			cell		= row.createCell(10, HSSFCell.CELL_TYPE_STRING);
				// Headings 10 to 14 name the five metrics in order; decoded float i goes into
				// column 10+i.
				cell.setCellValue("metrics:LABELING_CLICK_COUNT");
			cell		= row.createCell(11, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("metrics:LABELING_MOUSE_HOLD_MILLIS");
			cell		= row.createCell(12, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("metrics:ADJUSTING_CLICK_COUNT");
			cell		= row.createCell(13, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("metrics:ADJUSTING_MOUSE_HOLD_MILLIS");
			cell		= row.createCell(14, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue("metrics:TRUTH_RESULT_REVIEW_MILLIS");
			
			int currentRow	= 2;
			if (rs.first())
			while(rs.isAfterLast() == false)
			{
				//Create Row
				row					= sheet.createRow(currentRow);
				
				// id
				cell				= row.createCell(0, HSSFCell.CELL_TYPE_NUMERIC);
				cell.setCellValue(rs.getInt("id"));
					
				// result (exported to a file, path put in the cell)
				cell				= row.createCell(1, HSSFCell.CELL_TYPE_STRING);
				// The result image is exported to a PNG in the same way as the task masks; a NULL
				// blob leaves an empty-string cell.
				Blob myBlob			= rs.getBlob("result");
				if(myBlob == null)
					cell.setCellValue("");
				else
				{
					// Example: result 9 on subjectID "A", volumeID "B", slice 14 gives
					// ./results/Result_9_subA_volB_sl14.png.
					String filename		= resultDir + File.separator + "Result_" + rs.getInt("id") + "_sub" + rs.getString("subjectID") + "_vol" + rs.getString("volumeID") + "_sl" + rs.getInt("slice") + ".png";
					OutputStream out 	= new FileOutputStream(filename);
					out.write(myBlob.getBytes(1, (int)myBlob.length()));
					out.close();
					cell.setCellValue(filename);
				}
				myBlob					= null;
			
				//timespent
				cell				= row.createCell(2, HSSFCell.CELL_TYPE_NUMERIC);
				// timespent is read as a long, and the timestamp is copied as the driver's text
				// form.
				cell.setCellValue(rs.getLong("timespent"));
				
				// timestamp
				cell				= row.createCell(3, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("timestamp"));
				
				//tutorial
				cell				= row.createCell(4, HSSFCell.CELL_TYPE_NUMERIC);
				// The tutorial flag is written with the boolean overload, so the cell holds TRUE
				// or FALSE.
				cell.setCellValue(rs.getBoolean("tutorial"));
			
				//taskId
				cell				= row.createCell(5, HSSFCell.CELL_TYPE_NUMERIC);
				cell.setCellValue(rs.getInt("taskId"));
					
				//UserId
				cell				= row.createCell(6, HSSFCell.CELL_TYPE_NUMERIC);
				cell.setCellValue(rs.getInt("userId"));
				
				//slice.subjectID
				cell				= row.createCell(7, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("subjectID"));
				
				//slice.volumeID
				cell				= row.createCell(8, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(rs.getString("volumeID"));
			
				//slice.slice
				cell				= row.createCell(9, HSSFCell.CELL_TYPE_NUMERIC);
				cell.setCellValue(rs.getInt("slice"));
				
				// metrics, one column per stored float
				myBlob				= rs.getBlob("metrics");
				if(myBlob != null)
				{
					// Example: a 20-byte blob decodes to five floats, which fill columns 10 to 14;
					// a blob with more floats fills columns past 14, which have no heading.
					float[] stats		= asFloatArray(myBlob.getBytes(1, (int)myBlob.length()));
					for(int i=0;i<stats.length;i++)
					{
						cell				= row.createCell((i+10), HSSFCell.CELL_TYPE_NUMERIC);
						cell.setCellValue(stats[i]);
					}
				}
							
				//Next
				currentRow++;	
				// The cursor moves to the next joined row, and the loop ends once it passes the
				// last one.
				rs.next();
			}
		}
		catch (SQLException ex) 
		{
			ex.printStackTrace();
			
			    // handle any errors
			    System.out.println("SQLException: " + ex.getMessage());
			    System.out.println("SQLState: " + ex.getSQLState());
			    System.out.println("VendorError: " + ex.getErrorCode());
			    // The workbook is saved only after all five sections finish without an
			    // SQLException.
			    return;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException sqlEx) 
				{  
					// ignore
				}
				
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException sqlEx) 
				{ 
					// ignore
				}
				
				stmt = null;
			}
		}		
		
		
		//---------
		// Save Workbook
		try
		{
			// The spreadsheet is written to the path given as the first argument, replacing any
			// file already there; the connection is still open at this point.
			OutputStream out	= new FileOutputStream(excelFile);
			wb.write(out);
			out.close();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	//===================================
 	//===================================
	// Decodes a byte array of big-endian floats (e.g. the stored result metrics)
    public static float[] asFloatArray(byte[] rawData) throws IOException
	{
		// A null array yields null; the results section calls this only with bytes from a non-null
		// blob.
		if(rawData == null)
			return null;
		
	    // readFloat takes four bytes at a time in big-endian order and reads them as an IEEE 754
	    // float.
	    DataInputStream dis 			= new DataInputStream(new ByteArrayInputStream(rawData));
	    // Integer division discards a partial float: 22 bytes give 22/4 = 5 floats, and the last 2
	    // bytes are never read.
	    float[] statistics 	= new float[rawData.length/Float.BYTES];
		for(int i=0;i<statistics.length;i++)
			statistics[i] = dis.readFloat();
			
		return statistics;
	}
	
		
}
