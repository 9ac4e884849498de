//　URLを開く別スレッドのクラス
public final class UrlLauncher implements Runnable
{
        public String url = "";

            public UrlLauncher(String u)
                {
                    url = u;

                    // Starting the thread in the constructor makes each new instance open its URL
                    // at once, off the caller's thread.
                    new Thread(this).start();
                }

            public final void run()
                    {
                        try
                        {
                            // Any exception from the request is ignored, so failures are silent.
                            GloftMENY.instance.platformRequest( url );
                        }
                        catch (Exception e)
                        {

                        }
                    }

}
