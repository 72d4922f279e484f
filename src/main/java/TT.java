/**
 * Render thread that calls screen.draw() in a loop.
 */
public class TT extends Thread
{
  private GameScreen screen = null;
  public TT(GameScreen sc)
  {
  	this.screen = sc;
  }
  public TT()
  {
  	
  }
  public void run()
  {
    int timeToSleep;
    // The loop runs until the thread is interrupted, or an exception escapes draw().
    while(!isInterrupted())
    {
			long time_start=System.currentTimeMillis();
			
    	int h=screen.draw();
    	
    	timeToSleep = 0;
    	long time_delta=System.currentTimeMillis()-time_start;
			// Sleeps the rest of the frame time returned by draw; an overrun sleeps 0.
			if(time_delta<h)
				timeToSleep = (int)(h-time_delta);
			try 
			{ 
        Thread.sleep(timeToSleep);
      } 
      catch (InterruptedException e) {return;}
    }
  }
}
