/*
 * Wraps one packed ARGB int, with alpha in the top byte, then red, green and blue. For example,
 * 0x80FF4020 gives alpha 128, red 255, green 64 and blue 32.
 */
package zaldaTra.param;

public class DmColor
{
	public int m_rgb;
	
	public int getAlpha()
	{
		// The mask drops the sign bits that >> copies in when alpha is 128 or more.
		return ( m_rgb >> 24 ) & 0xff;
	}
	public int getBlue()
	{
		return ( m_rgb & 0xff );
	}
	public int getColor()
	{
		return m_rgb;
	}
	public int getGreen()
	{
		return ( m_rgb >> 8 ) & 0xff;
	}
	public int getRed()
	{
		return ( m_rgb >> 16 ) & 0xff;
	}
	
	public void setColor( int m_rgb ) { this.m_rgb = m_rgb; }
	
	public DmColor( int m_rgb ) { this.m_rgb = m_rgb; }
	
	public DmColor() { m_rgb = 0; }
}
