package edu.sellarel.rad.medic.visualization.framework;

import edu.sellarel.rad.medic.visualization.primitives.DrawableBoundingBox;

import javax.media.opengl.GLAutoDrawable;
import javax.swing.JPanel;

/**
 * A basic drawable component with no-op OpenGL drawing hooks
 *
 */
public class MedicDrawable implements Disposable
{
	/**
	 * Kind of model; the base class reports NONE.
	 */
	public enum ModelType {
		NONE, 
		SURFACE, 
		VOLUMETRIC,
		POINT_SET,
		FIBER_COLLECTION
	}

	/**
	 * Nothing in this class sets this to true, so isInit() reports whatever a subclass stores
	 * here.
	 */
	protected boolean m_IsInitialized = false;
	/**
	 * Kept when the no-argument constructor is used; toString() shows it until setName() replaces
	 * it.
	 */
	protected String m_Name = "Not Set";
	/**
	 * Stays null unless a subclass's computeBoundingBox() fills it, so getBoundingBox() can return
	 * null.
	 */
	protected DrawableBoundingBox m_BoundingBox = null;
	
	
	
    /**
     * Creates a drawable with the given name
     * @param name
     */
    public MedicDrawable(final String name)
    {
        m_Name = name;
    }
    
    /**
     * Default constructor. Used in specialized objects that
     * self initialize
     */
    public MedicDrawable()
    {
    }
    
	/**
	 * Base class nop implementation. All subclasses should
	 * implement their own method
	 */
	public void drawGL( final GLAutoDrawable currentDrawable )
	{

	}
	
	/**
	 * Alpha variant of drawGL; it is a no-op here and does not forward to drawGL(GLAutoDrawable).
	 */
	public void drawGL( GLAutoDrawable currentDrawable, float fAlpha ) {
		
	}
	/**
	 * Implemented disposable dispose method
	 */
	public void dispose() 
	{
		
	}
	
	/**
	 * Set the rendering properties for this component 
	 * @param drawParam
	 */
	public void setDrawParam(DrawParam drawParam)
	{
		
	}
	
	/**
	 * Computes the bounding box for this component
	 * subclasses should implement this method
	 */
	public void computeBoundingBox( )
	{}
	
	/**
	 * Returns the bounding box object for this component
	 * @return
	 */
	public DrawableBoundingBox getBoundingBox()
	{
		return m_BoundingBox;
	}
	
	/**
	 * Precomputation hook; no-op in the base class
	 */
	public void preCompute()
	{
		
	}
	
	/**
	 * Get the name member
	 * @return
	 */
	public String getName()
	{
		return m_Name;
	}
	
	/**
	 * Set the name for the drawable object
	 */
	public void setName( final String name )
	{
		m_Name = name;
	}
	
	/**
	 * Returns the type for this model.
	 * @return
	 */
	public ModelType getType()
	{
		return ModelType.NONE;
	}
	
	/**
	 * Returns the panel that manages the properties of this model.
	 * @return JPanel 
	 * <p>the JPanel for this model, or null in the base class</p>
	 */
	public JPanel getModelPanel()
	{
		return null;
	}
	
	
	
	public boolean IsBlendingByModel()
	{
		return false;
	}
	
	public void init( GLAutoDrawable currentDrawable )
	{
	}
	
	public boolean isInit()
	{
		return m_IsInitialized;
	}
	
	@Override
	public String toString()
	{
		// Lists and combo boxes that render this object show its name, which may be null if one
		// was passed in.
		return m_Name;
	}
	
}
