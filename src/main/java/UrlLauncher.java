import javax.microedition.midlet.MIDlet;

//　URLを開く別スレッドのクラス
public final class UrlLauncher implements Runnable
{
    //    public
        public String url = "";

        // constructor
            public UrlLauncher(String u)
                {
                    url = u;

                    // platformRequest runs on its own thread, so the constructor's caller does not
                    // wait for it.
                    Thread thread = new Thread(this);

                    thread.start();
                }

	 	// void run()
            public final void run()
                    {
                        // Any exception from the request is ignored, and the caller is never told.
                        try
                        {
                            ((MIDlet) GloftMENY.instance).
                                platformRequest( url );
                        }
                        catch (Exception e)
                        {

                        }
                    }

}
