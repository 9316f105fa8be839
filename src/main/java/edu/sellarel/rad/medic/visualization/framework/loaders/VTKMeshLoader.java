package edu.sellarel.rad.medic.visualization.framework.loaders;

import edu.sellarel.rad.medic.visualization.framework.MedicDrawable;
import edu.sellarel.rad.medic.visualization.framework.plugin.ModelLoaderInterface;
import edu.sellarel.rad.medic.visualization.models.TriangleMesh;
import edu.sellarel.rad.medic.visualization.structures.ScalarFloatData;
import edu.sellarel.rad.medic.visualization.ui.ProgressBarDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class loads ASCII VTK polydata meshes and returns a TriangleMesh object
 *
 *
 */
public class VTKMeshLoader implements ModelLoaderInterface
{
	/**
	 * Returns null when the file is missing, unreadable or empty, a header line does not match, or
	 * the file ends before all declared points.
	 * Malformed numbers still throw NumberFormatException.
	 */
	public MedicDrawable Load(	final String fname, ProgressBarDialog progress ) throws IOException, IncompatibleFormatException
	{
		File fileHandle = new File( fname );
		
		if ( !fileHandle.exists() || !fileHandle.canRead() )
		{
			return null;
		}
		
		
		BufferedReader in = new BufferedReader( new FileReader( fileHandle ) );
		String line = "", ntoken = "";

		int fileType = TriangleMesh.FILE_ASCII;

		TriangleMesh 	theMesh = null;
		
		if ( in == null ) {
			return null;
		}
		
		
		System.out.println( "Loading Surface ... ");
		// check header token
		line = in.readLine();
		// An empty file has no header line and is rejected like a wrong one.
		ntoken = ( line == null ) ? "" : line.trim().toLowerCase();
		// Case-insensitive substring test, so "# vtk DataFile Version 3.0" passes.
		if ( ntoken.indexOf( "vtk datafile" ) == -1 ) return null;

		// get object name
		String nameOfTheObject = in.readLine().trim();

		// get file type
		ntoken = in.readLine().trim().toLowerCase();

		// Only the exact word "binary" selects type 2; any other text is read as ASCII.
		if ( ntoken.compareTo( "binary" ) == 0 ) 
			fileType = TriangleMesh.FILE_BINARY; // file is binary
		else 
			fileType = TriangleMesh.FILE_ASCII; // ascii
		
		// get data set type
		ntoken = in.readLine().trim().toLowerCase();

		if ( ntoken.indexOf( "dataset" ) == -1 ) return null;
		if(ntoken.indexOf("polydata") == -1) return null; // we only support polydata format

		// get # points
		line = in.readLine().trim().toLowerCase();

		// Splits on single spaces, so "POINTS 8 float" gives 3 tokens. A doubled space yields an
		// empty token and fails the length check.
		String[] tokens = line.split( " " );

		if(tokens.length != 3)
		{
			return null;
		}

		if ( tokens[0].indexOf("points")==-1 ) return null; //wrong format token

		int numVertices = Integer.parseInt(tokens[1]);  // get # points
		int numPolygons = 0;

		final long fileLength = fileHandle.length();
		// Bounds the count by the file size before any buffer is allocated, e.g. "POINTS 1000" in
		// a 100-byte file is rejected.
		if ( !isValidCount( numVertices, fileLength ) )
		{
			in.close();
			return null;
		}

		theMesh = new TriangleMesh();
		// A missing name line or the literal "null" falls back to the file name.
		if( nameOfTheObject == null )
		{
			theMesh.setName( fileHandle.getName() );
		}
		else if ( nameOfTheObject.contentEquals( "null" ))
		{
			theMesh.setName( fileHandle.getName() );
		}
		else
		{
			theMesh.setName( nameOfTheObject );
		}
		
		theMesh.allocateVertexBuffer( numVertices );
		
		float[] pp = new float[3];
		

		System.out.println( "Found " + numVertices + " points" );
		
		int numNodes = 0;

		// get the list of points
		progress.setMessage( "Reading Points ... " );
		if ( fileType != TriangleMesh.FILE_BINARY ) // its not a binary file
		{
			for ( int n = 0; n < numVertices; n++ ) 
			{
                
				line = in.readLine();
				// A file that ends before all declared points are listed loads as nothing.
				if ( line == null ) return null;
				line = line.trim();

				// Exactly one point per line with three coordinates; lines packing several points
				// are rejected.
				tokens = line.split( " " );
		
				if ( tokens.length != 3 ) 
				{
					System.out.println( "Incorrect number of coordinates for Point : " + n );
					return null;
				}
                
                
				pp[0] = Float.parseFloat(tokens[0]);
				pp[1] = Float.parseFloat(tokens[1]);
				pp[2] = Float.parseFloat( tokens[2]);
		
				theMesh.addVertex( pp );
                
			}
		}
		
		// Progress milestones: 25 after points, 50 after polygons and scalars, 75 after normals,
		// 100 when done.
		progress.setValue( 25 );
		// get the list of polygons
		line = in.readLine().trim().toLowerCase();
		tokens = line.split( " " );

		if(tokens.length != 3)
		{
			return null;
		}

		if ( tokens[0].indexOf( "polygons" )==-1) return null; //wrong format token

		// tokens[1] is the polygon count; tokens[2], the total index count, is not used.
		numPolygons = Integer.parseInt(tokens[1]);

		if ( !isValidCount( numPolygons, fileLength ) )
		{
			in.close();
			return null;
		}

		theMesh.allocatePolygonBuffer( numPolygons );
		
		
		
		int[] polyDataIndex = new int[3];
		int n = 0, k = 0, nv = 0;
		
		
		progress.setMessage( "Reading Polygons ... " );
		System.gc();
		System.out.println( "Found " + numPolygons + " polygons" );
		
		//get the list of all polygon data
		if ( fileType != TriangleMesh.FILE_BINARY ) // its not a binary file  
		{
			for ( n = 0; n < numPolygons; n ++ ) 
			{
				line = in.readLine().trim();

				tokens = line.split( " " );
		
				// Expected form is "3 i j k"; tokens after the fourth are ignored.
				if ( tokens.length < 4 ) 
				{
					return null;
				}

				nv = Integer.parseInt(tokens[0]);

				if (nv != 3) // we only support triangular mesh
				{
						return null;
				}

				for ( k = 0; k < nv; k ++ ) 
				{
					polyDataIndex[k] = Integer.parseInt( tokens[ k + 1 ] );
					// Each index must refer to a vertex read above, e.g. with 8 vertices only 0..7
					// are accepted.
					if ( polyDataIndex[k] < 0 || polyDataIndex[k] >= numVertices )
					{
						in.close();
						return null;
					}
				}
		
				theMesh.addPolygon( polyDataIndex );
				
			}
		}
		
		// are there scalars ?
		if(in.ready() && fileType != TriangleMesh.FILE_BINARY)
		{
			line = in.readLine().trim();

		// Must be the line directly after the polygons, and this match is case-sensitive, unlike
		// the earlier headers.
		if(line.contains("POINT_DATA"))
		{
			tokens = line.split(" ");

			if(tokens.length == 2)
			{
				numNodes = Integer.parseInt( tokens[1] );

				//check the next keyword & see if theres scalar data
				line = in.readLine().trim();

				// SCALARS has to follow POINT_DATA immediately, and its count gets the same
				// file-size bound as the other counts.
				if(line.contains("SCALARS") && isValidCount( numNodes, fileLength ))
				{
					// Skips the LOOKUP_TABLE line; the values after it are read one per line.
					line = in.readLine(); //discard look up table definition
								   //for this version
					ScalarFloatData scalarData = new ScalarFloatData( numNodes );
					
					for(int i=0; i<numNodes; i++)
					{
						line = in.readLine().trim();
						scalarData.addDataPoint( Float.parseFloat(line) );
					}
					
					theMesh.setScalarBuffer( scalarData );
				}
			}
		} 
		}

		progress.setValue( 50 );

		// compute the normal vectors
		progress.setMessage( "Computing Normals ... " );
		// Runs only after all vertices and polygons have been added.
		theMesh.computeNormals();
		progress.setValue( 75 );
		// compute bounding box
		progress.setMessage( "Computing Bounding Box ..." );
		theMesh.computeBoundingBox();
		progress.setValue( 100 );
		progress.setMessage( "Surface Loaded" );

		line = null;
		tokens = null;
		in.close();
		
		System.out.println( "Surface loaded" );
		System.gc();
		return theMesh;
	}

	public MedicDrawable Load()
	{
		return null;
	}

	/**
	 * A count read from the file is usable if it is not negative and
	 * not larger than the number of bytes in the file, since every
	 * entry takes at least one byte.
	 */
	private static boolean isValidCount( final int count, final long fileLength )
	{
		return count >= 0 && count <= fileLength;
	}

	public String getLoaderFileExtension()
	{
		return ("vtk");
	}

	public String getLoaderFileDescription()
	{
		return ("VTK Mesh Files");
	}

	public String getLoaderMaxFileVersion()
	{
		return ("1.0");
	}

	public String getLoaderMinFileVersion()
	{
		return ("1.0");
	}

	public String getLoaderName()
	{
		return ("VTKMeshLoader");
	}

	public boolean isFileLoader()
	{
		return true;
	}

	public boolean isMIPAVRequired() {
		return false;
	}
}
