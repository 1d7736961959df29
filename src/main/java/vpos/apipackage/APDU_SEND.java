/*
 * Holds the parts of an APDU command and packs them into a fixed 520-byte buffer.
 */
package vpos.apipackage;

public class APDU_SEND {
	public  byte[]Command=null;
	public  short Lc;
	public  byte[] DataIn=null;
	public  short Le;


	public APDU_SEND(byte[] c,short lc,byte[] dataIn,short le)
	{
		Command=new byte [c.length];
		DataIn=new byte[dataIn.length];
		this.Command=c;
		this.Lc=lc;
		this.DataIn=dataIn;
		this.Le=le;
	}


	/**
	 * Lc is stored high byte first at bytes 4–5, so 300 gives 1 and 44; Le sits at 518–519.
	 */
	public byte[]getBytes()
	{
		byte[] buf=new byte[260*2];
		System.arraycopy(Command, 0, buf, 0, Command.length);
		buf[4] = (byte) (Lc/256);
		buf[5] =(byte) (Lc%256);
		System.arraycopy(DataIn, 0, buf,6, DataIn.length);
		buf[518] = (byte) (Le/256);
		buf[519] = (byte) (Le%256);
		return buf;
	}
}
