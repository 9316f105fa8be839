/*
 * Shows a fixed 300 by 80 window with a message line above a progress bar that runs from 0 to 100;
 * callers change the two through setMessage and setValue.
 */
package edu.sellarel.rad.medic.visualization.ui;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A small dialog showing a message and a progress bar from 0 to 100.
 */
public class ProgressBarDialog extends JDialog
{
	private final JLabel m_Message = new JLabel(" ");
	private final JProgressBar m_Bar = new JProgressBar(0, 100);

	public ProgressBarDialog(final String title)
	{
		setTitle(title);
		getContentPane().add(m_Message, BorderLayout.NORTH);
		getContentPane().add(m_Bar, BorderLayout.CENTER);
		setSize(300, 80);
	}

	public void setMessage(final String message)
	{
		m_Message.setText(message);
	}

	public void setValue(final int value)
	{
		// The bar's model keeps the value inside 0..100, so values outside that range are clamped
		// rather than rejected.
		m_Bar.setValue(value);
	}
}
