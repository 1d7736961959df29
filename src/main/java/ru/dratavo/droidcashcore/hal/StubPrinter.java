/*
 * No-op printer singleton: every operation shown returns 0 without touching any device or state.
 */
package ru.dratavo.droidcashcore.hal;

public class StubPrinter extends AbstractPrinterWrapper
{

	/**
	 * The holder class defers creating the instance until getInstance is first called, and class
	 * initialization guarantees that only one instance is created.
	 */
	private static class SingletonHolder
	{
		public static final StubPrinter HOLDER_INSTANCE = new StubPrinter();
	}
	
	public static AbstractPrinterWrapper getInstance(){
        return SingletonHolder.HOLDER_INSTANCE;
    }

    public int open()
    {
        int ret = 0;
        return ret;
    }

    public int getStatus()
    {
        int ret = 0;
        return ret;
    }

	public int close() {
		int ret = 0;
		return ret;
	}

	@Override
	public int print(byte[] bitmap)
	{

		return 0;
	}


    public int feedPaper(int lines, int height)
    {
        int ret = 0;

        return ret;
    }

    public int cutPaper()
    {
        int ret = 0;
        return ret;
    }
}
