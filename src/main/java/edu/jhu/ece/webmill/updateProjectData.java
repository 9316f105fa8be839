/*
 * Brings a MySQL database in line with an Excel workbook in three passes over one connection. The
 * first pass reads the "slices" sheet: it inserts slices not yet in the database, each with image
 * files named in the sheet and an optional task, and it deletes marked slices together with their
 * tasks and results. The second pass, for each distinct project/region pair in the task table,
 * reads a sheet named "task-<project>-<region>" and deletes the marked tasks and their results.
 * The third pass gives each pair's tasks, grouped by example flag, contiguous probability ranges
 * covering 0 to 1.
 */
package edu.jhu.ece.webmill;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class updateProjectData {

	/**
	 * Arguments are the workbook path, the MySQL user, the password and an optional host/database
	 * string that defaults to localhost/webMill. Fewer than three arguments throw at the index
	 * access before any work is done.
	 */
	public static void main(String[] args) {
		String excelFile;
		String username;
		String password;
		String database;
		String connectionUrl;


		System.out.println("");
		System.out.println("edu.jhu.ece.webmill.updateProjectData [In Excel File] [mysql-username] [mysql-password] [database string | optional]");
		System.out.println("");
		
		excelFile=args[0];
		username=args[1];
		password=args[2];
		database="localhost/webMill";
		if (args.length>3) {
			database=args[3];
		}
		connectionUrl="jdbc:mysql://"+database+"?"+"user="+username+"&password="+password;

		//
		// Open the Excel File
		//
		InputStream input;
		POIFSFileSystem fs;
		HSSFWorkbook wb = null;
		// The whole workbook is loaded before any database work, so an unreadable file ends the
		// run with the database untouched.
		try {
			input = new FileInputStream(excelFile);
			fs = new POIFSFileSystem( input);
			wb = new HSSFWorkbook(fs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}		

		// SQL stuff
		Statement  stmt = null;
		ResultSet  rs = null;
		Connection conn=null;

		try {
			// Loading the driver class registers it so that DriverManager can resolve the
			// jdbc:mysql URL.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (Exception ex) {
			// handle the error
			System.out.println("Unable to load MySQL driver");
			return;
		}	

		try {
			conn = DriverManager.getConnection(connectionUrl);
		} catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			return;
		}		

		//
		// Add and delete slices
		//
		try {
			// Start with query the list of slices.
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT id FROM slice");
			
			Vector<Integer> inDb=new Vector<Integer>();
			// next() tests for at least one row, and first() steps back onto it so the loop, which
			// reads the current row before advancing, collects every id.
			if (rs.next()) {
				// Get list of slices in the tabel
				rs.first();
				while (!rs.isAfterLast()) {
					inDb.add(rs.getInt("id"));
					rs.next();
				}							
			}

			// Now check existance and add or delete each slice
			HSSFSheet sheet=wb.getSheet("slices");
			// Returning here still runs the finally block below, but the task and rebalance passes
			// are skipped.
			if (sheet==null) {
				System.out.println("Missing sheet slices");
				return;
			}
			HSSFRow  row;
			HSSFCell cell;
			int      id;
			// Indexes 0 and 1, the first two rows, are never read as data; rows absent from the
			// file are skipped.
			for (int jRow=2; jRow<=sheet.getLastRowNum(); ++jRow) {
				row=sheet.getRow(jRow);
				if (row==null) { continue; }
				cell=row.getCell((short)0);
				// A missing id cell is created empty and reads as 0, which the check below skips.
				// Ids are truncated, so 12.7 becomes 12.
				if (cell==null) { cell=row.createCell((short)0,HSSFCell.CELL_TYPE_NUMERIC); }
				id=(int)cell.getNumericCellValue();
				if (id<=0) { continue; }

				if (inDb.contains(id)) {
					//
					// It's in the database.  View the "DELETE" cell.
					//
					cell=row.getCell((short)8);
					if (cell==null) {
						cell=row.createCell((short)8,HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue("no");
					}
					
					// Only "yes" in any letter case matches; a numeric cell yields text such as
					// "1.0" and never matches.
					if (0==("yes".compareToIgnoreCase(cellStringValue(cell)))) {
						//
						// Delete this slice.
						//
						System.out.println("Considering ID "+id);
						PreparedStatement deleteStatement;
						// First must delete all results, then tasks, and slice, last
						deleteStatement = conn.prepareStatement("delete result from result join task on result.taskID = task.id where sliceID = ?");
						deleteStatement.setInt(1,id);
						deleteStatement.executeUpdate();
						System.out.println("\tDELETED RESULTS FOR SLICE "+id);
						deleteStatement = conn.prepareStatement("DELETE from task WHERE sliceID = ?");
						deleteStatement.setInt(1,id);
						deleteStatement.executeUpdate();
						System.out.println("\tDELETED TASKS FOR SLICE "+id);
						deleteStatement = conn.prepareStatement("DELETE from slice WHERE id = ?");
						deleteStatement.setInt(1,id);
						deleteStatement.executeUpdate();
						System.out.println("\tDELETED SLICE "+id);
					}					
				}
				else {
					//
					// Add this slice
					//
					System.out.println("Considering ID "+id);
					System.out.println("\t"+id+" is not in database");
					
					//
					// Check for DELETE field
					//
					cell=row.getCell((short)8);
					if (cell==null) {
						cell=row.createCell((short)8,HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue("no");
					}

					// A delete mark on a slice that is not in the database only prints a warning.
					if (0==("yes".compareToIgnoreCase(cellStringValue(cell)))) {
						System.out.println("\tWARNING: THERE IS NOT SLICE "+id+" TO DELETE.");
					}
					else {

						// id, guid, imageData, localizerImage, orientation, slice, subjectId, volumeId.
					    PreparedStatement updateStatement = conn.prepareStatement("INSERT INTO slice (id, guid, imageData, localizerImage, orientation, slice, subjectId, volumeId) values (?, ?, ?, ?, ?, ?, ?, ?)");
					    updateStatement.setInt(1, id);
					    updateStatement.setString(2, UUID.randomUUID().toString());

					    // Get image and localizer image
					    cell=row.getCell((short)2);
					    if (cell==null) { cell = row.createCell((short)2,HSSFCell.CELL_TYPE_STRING); }
					    String filename=cellStringValue(cell);
						File inFile=new File(filename);
						// A missing or empty path throws FileNotFoundException, which the outer
						// handler catches; that ends this pass for all later rows and moves on to
						// the task pass.
						InputStream is=new FileInputStream(filename);
					    // The file length, cast to int, tells the driver how many bytes to read
					    // from the stream.
					    updateStatement.setBinaryStream(3, is, (int)inFile.length());
					    
					    cell=row.getCell((short)3);
					    if (cell==null) { cell = row.createCell((short)3,HSSFCell.CELL_TYPE_STRING); }
					    filename=cellStringValue(cell);
						inFile=new File(filename);
						InputStream localizerIs=new FileInputStream(filename);
					    updateStatement.setBinaryStream(4, localizerIs, (int)inFile.length());
					    
					    // Orientation
					    cell=row.getCell((short)4);
					    if (cell==null) { cell = row.createCell((short)4,HSSFCell.CELL_TYPE_STRING); }
					    updateStatement.setString(5,cellStringValue(cell));

					    // Slice
					    cell=row.getCell((short)5);
					    if (cell==null) { cell = row.createCell((short)5,HSSFCell.CELL_TYPE_NUMERIC); }
					    updateStatement.setInt(6,(int)cell.getNumericCellValue());
					    
					    // Subject ID
					    cell=row.getCell((short)6);
					    if (cell==null) { cell = row.createCell((short)6,HSSFCell.CELL_TYPE_STRING); }
					    updateStatement.setString(7,cellStringValue(cell));

					    // Volume ID
					    cell=row.getCell((short)7);
					    if (cell==null) { cell = row.createCell((short)7,HSSFCell.CELL_TYPE_STRING); }
					    updateStatement.setString(8,cellStringValue(cell));

					    updateStatement.executeUpdate();
					    // The streams are closed only after executeUpdate, because the driver
					    // reads them while running the insert.
					    is.close();
					    localizerIs.close();
						System.out.println("\tADDED SLICE "+id);
						
						//
						// NOW, add one or more tasks.
						//
						cell=row.getCell((short)9);
						if (cell==null) { cell = row.createCell((short)9,HSSFCell.CELL_TYPE_STRING); }
						// Column J holds "project-region-flags"; for example, "3-7-E" gives
						// project 3, region 7, an example trial and no catch trial. This branch
						// inserts a single task row for the new slice.
						String taskSpec=cellStringValue(cell).trim();
						
						if (taskSpec!=null && taskSpec.length()>0) {
							// PrjID-RegID-TrialTypes
							String[] prjReg=taskSpec.split("-");
							int prjID=Integer.valueOf(prjReg[0]);
							int regID=Integer.valueOf(prjReg[1]);
							boolean exampleTrial=(prjReg[2].contains("E"));
							boolean catchTrial=(prjReg[2].contains("C"));
							
							// Get NOTES
							cell=row.getCell((short)10);
							if (cell==null) { cell = row.createCell((short)10,HSSFCell.CELL_TYPE_STRING); }
							String notes=cellStringValue(cell);
							
							// Get Initial Mask
							String initialMaskFilename=null;
							// The mask (column L) and truth (column M) paths are read only for
							// example or catch trials. An empty or absent cell leaves the name
							// null, which becomes a SQL NULL blob below.
							if (exampleTrial|catchTrial) {
								cell=row.getCell((short)11);
								if (cellStringValue(cell).length()>0) {
									initialMaskFilename=cellStringValue(cell);
								}
							}
							
							// Get Truth Result
							String truthResultFilename=null;
							if (exampleTrial|catchTrial) {
								cell=row.getCell((short)12);
								if (cellStringValue(cell).length()>0) {
									truthResultFilename=cellStringValue(cell);
								}
							}
							
						    // Add the task: catchTrial,exampleTrial, id, prjID, regID, initialMask, notes, truthResult)
						    updateStatement = conn.prepareStatement("INSERT INTO task (catchTrial,exampleTrial,guid,initialMask,notes,truthResult,projectId,regionID,sliceID) values (?,?,?,?,?,?,?,?,?)");
						    updateStatement.setBoolean(1, catchTrial);
						    updateStatement.setBoolean(2, exampleTrial);
						    updateStatement.setString(3,UUID.randomUUID().toString());
						    
						    // Initial Mask
						    InputStream maskIs=null, truthIs=null;
						    if (initialMaskFilename!=null) {
						    	maskIs=new FileInputStream(new File(initialMaskFilename));
						    	updateStatement.setBinaryStream(4, maskIs, (int)new File(initialMaskFilename).length());
						    } else {
						    	updateStatement.setNull(4,java.sql.Types.BLOB);
						    }
						    
						    // Gotta truncade!
						    if (notes.length()>1024) {
						    	notes=notes.substring(0,1024);
						    }
						    updateStatement.setString(5,notes);
						    
						    // Truth Mask
						    if (truthResultFilename!=null) {
						    	truthIs=new FileInputStream(new File(truthResultFilename));
						    	updateStatement.setBinaryStream(6, truthIs, (int)new File(truthResultFilename).length());
						    } else {
						    	updateStatement.setNull(6,java.sql.Types.BLOB);
						    }

						    updateStatement.setInt(7, prjID);
						    updateStatement.setInt(8, regID);
						    updateStatement.setInt(9, id);

						    updateStatement.executeUpdate();
						    if (maskIs!=null) { maskIs.close(); }
						    if (truthIs!=null) { truthIs.close(); }
							System.out.println("\tADDED TASKS FOR SLICE "+id);						
						}
					}
				}				
				// end row
			}

			
		} catch (SQLException ex) {
			// handle any errors
			ex.printStackTrace();
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			return;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					// ignore
				}
				rs = null;
			}			
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqlEx) {
					// ignore
				}
				stmt = null;
			}
		}
		System.out.println("");
		System.out.println("");

		//
		// Delete tasks.  But not slices.
		//
		try {
			// Start with query the list of tasks.
			stmt = conn.createStatement();
			// This snapshot is taken after the first pass, so it includes the tasks just inserted.
			rs = stmt.executeQuery("SELECT id FROM task");
			
			Vector<Integer> inDb=new Vector<Integer>();
			// Get list of tasks in the table
			if (rs.first())
			while (!rs.isAfterLast()) {
				inDb.add(rs.getInt("id"));
				rs.next();
			}							

			// Find sheets to consider.
			rs = stmt.executeQuery("select distinct projectID,regionID from task");
			Vector<Integer> prj=new Vector<Integer>();
			Vector<Integer> reg=new Vector<Integer>();
			
			if (rs.first())
			while (!rs.isAfterLast()) {
				prj.add(rs.getInt("projectID"));				
				reg.add(rs.getInt("regionID"));				
				rs.next();
			}
			for (int i=0; i<prj.size(); ++i) {
				int prjID=prj.get(i);
				int regID=reg.get(i);
				
				// Project 3 with region 7 looks for sheet "task-3-7"; pairs with no such sheet are
				// left alone.
				String sheetID="task-"+prjID+"-"+regID;
				HSSFSheet sheet=wb.getSheet(sheetID);
				if (sheet==null) { continue; }

				HSSFRow  row;
				HSSFCell cell;
				int      id;
				for (int jRow=2; jRow<=sheet.getLastRowNum(); ++jRow) {
					row=sheet.getRow(jRow);
					if (row==null) { continue; }
					cell=row.getCell((short)0);
					if (cell==null) { cell=row.createCell((short)0,HSSFCell.CELL_TYPE_NUMERIC); }
					// Unlike the slice pass, ids of 0 or below are not skipped; they only act if a
					// task with that id exists.
					id=(int)cell.getNumericCellValue();

					if (inDb.contains(id)) {
						//
						// It's in the database.  View the "DELETE" cell.
						//
						cell=row.getCell((short)13);
						// Delete not set; zero it.
						if (cell==null || cell.getCellType()!=HSSFCell.CELL_TYPE_STRING) {

							cell=row.createCell((short)13,HSSFCell.CELL_TYPE_STRING);
							cell.setCellValue("no");
						}
						
						if (0==("yes".compareToIgnoreCase(cellStringValue(cell)))) {
							//
							// Delete this Task.
							//
							System.out.println("Considering ID "+id);
							System.out.println("\t"+id+" is in database");
							PreparedStatement deleteStatement;
							// Delete the task's results, then the task
							deleteStatement = conn.prepareStatement("delete from result where taskID = ?");
							deleteStatement.setInt(1,id);
							deleteStatement.executeUpdate();
							System.out.println("\tDELETED RESULTS FOR TASK "+id);						
							deleteStatement = conn.prepareStatement("DELETE from task WHERE id = ?");
							deleteStatement.setInt(1,id);
							deleteStatement.executeUpdate();
							System.out.println("\tDELETED TASK "+id);
						}					
					}
					// end row
				}
			}

		} catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			// An SQL error here skips rebalancing altogether.
			return;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					// ignore
				}
				rs = null;
			}			
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqlEx) {
					// ignore
				}
				stmt = null;
			}
		}
		System.out.println("");
		
		//
		// For each successful finish, rebalance probabilities
		//
		System.out.println("\nRebalancing...");
		// This pass runs after the deletions, so only the remaining tasks share the probability
		// range.
		try {
			stmt = conn.createStatement();

			// Find sheets to consider.
			rs = stmt.executeQuery("select distinct projectID,regionID from task");
			Vector<Integer> prj=new Vector<Integer>();
			Vector<Integer> reg=new Vector<Integer>();
			
			if (rs.first())
			while (!rs.isAfterLast()) {
				prj.add(rs.getInt("projectID"));				
				reg.add(rs.getInt("regionID"));				
				rs.next();
			}
			for (int i=0; i<prj.size(); ++i) {
				int prjID=prj.get(i);
				int regID=reg.get(i);
				
				// View non-example tasks first, then example trials
				for (int exampleTrial=0; exampleTrial<=1; ++exampleTrial) {
					
					System.out.println("\t"+prjID+"x"+regID+"x"+exampleTrial);
					// Tasks with this exampleTrial flag
					rs = stmt.executeQuery("SELECT id FROM task where projectID="+prjID+" and regionID="+regID+" and exampleTrial="+exampleTrial);
					
					// The empty check consumes the first row, so first() rewinds before the ids
					// are collected.
					boolean emptyrs=!rs.next();
					if (!emptyrs) {
						// The ids are copied out first, because the executeUpdate calls below on
						// the same Statement close this ResultSet.
						Vector<Integer> inDb=new Vector<Integer>();
						// Get list of tasks in the table
						rs.first();
						while (!rs.isAfterLast()) {
							inDb.add(rs.getInt("id"));
							rs.next();
						}							
	
						// Make a rebalance with these tasks.
						float delta=1.0f/inDb.size();
						float minP=0;
						float maxP=delta;
						for (Integer taskID : inDb) {
							stmt.executeUpdate("update task set probabilityMin="+minP+", probabilityMax="+maxP+" where id="+taskID);
							minP=maxP;
							maxP += delta;
							maxP=Math.min(1.0f, maxP);
						}
					}
				}
			}
			
		} catch (SQLException ex) {
			// handle any errors
			ex.printStackTrace();
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			return;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					// ignore
				}
				rs = null;
			}			
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqlEx) {
					// ignore
				}
				stmt = null;
			}
		}
		System.out.println("");
	}
	
	
	/**
	 * Returns "" for a null cell and for types other than numeric or string. Numbers come back
	 * through Double.toString, so 5 becomes "5.0"; this is the text the "yes" checks and file
	 * paths see.
	 */
	public static String cellStringValue(HSSFCell cell) {
		if (cell==null) { return ""; }
		if (cell.getCellType()==HSSFCell.CELL_TYPE_NUMERIC) { return Double.toString(cell.getNumericCellValue()); }
		String val="";
		// A string cell made by createCell holds no text yet, and getStringCellValue fails on it.
		if (cell.getCellType()==HSSFCell.CELL_TYPE_STRING && cell.getRichStringCellValue()!=null) { val= cell.getStringCellValue(); }
		if (val==null) { val=""; }
		return val;
	}

	/**
	 * Returns 0 for a null cell and the stored number for a numeric cell; any other cell is parsed
	 * as a string, so text such as "abc" throws NumberFormatException.
	 */
	public static double cellNumericValue(HSSFCell cell) {
		if (cell==null) { return 0; }
		if (cell.getCellType()==HSSFCell.CELL_TYPE_NUMERIC) { return cell.getNumericCellValue(); }
		return Double.valueOf(cell.getStringCellValue());
	}
}
