/*
 * Reads the Excel workbook named by the first command-line argument and prints, for each row of
 * its first sheet, the row number and the value in the third column. Numbers and strings are
 * printed as values, an absent cell as "Empty", and any other cell type as a notice. Read failures
 * are printed as stack traces.
 */
package edu.jhu.ece.webmill;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class testParseExcel {
	public static void main(String[] args) {

	      try {
	          System.out.println("First cell from " + args[0]);
	          InputStream input = new FileInputStream(args[0]);
	          POIFSFileSystem fs = new POIFSFileSystem( input);
	          HSSFWorkbook wb = new HSSFWorkbook(fs);
	          HSSFSheet sheet = wb.getSheetAt(0);
	          HSSFRow row;
	          HSSFCell cell;
	          // The row iterator yields only rows stored in the file, so wholly blank rows are
	          // skipped rather than reported as Empty.
	          Iterator rows = sheet.rowIterator();
	          while (rows.hasNext()) {
	            row = (HSSFRow) rows.next();
	            System.out.println("Row #" + row.getRowNum());
	            // Index 2 is the third column, column C.
	            cell=row.getCell((short)2);
	            if (cell==null) {
	            	System.out.println("\tEmpty");
	            }else{
		            System.out.println("\tCell #" + cell.getCellNum());
		            switch (cell.getCellType()) {
		                case HSSFCell.CELL_TYPE_NUMERIC:  
		                	// Numeric
		                    System.out.println("\t"+cell.getNumericCellValue());
		                          break;
		                case HSSFCell.CELL_TYPE_STRING:
		                	// String Value                	
		                    System.out.println("\t"+cell.getStringCellValue());
		                          break;
		                // Formula, boolean, blank and error cells land here.
		                default:
		                    System.out.println("\tunsuported cell type");
		                          break;            
		            }            
		          } 
	          }
	      } catch ( IOException ex ) {
	          ex.printStackTrace();
	      }		
	}
}
