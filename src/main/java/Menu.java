/*
 * Runs the game's menu screens: setActive chooses a screen type, fills items with action codes and
 * resets the selection, draw paints that screen into screen.scrGrap on each call, and keyPressed
 * moves the selection or hands FIRE to activateItem or a screen change. The fields selected, frame
 * and pos are shared and change meaning with type: the item index or help scroll step, the name
 * letter column, or the logo step; pos is the sliding logo's y or the score row being named. The
 * accepting flag makes keyPressed and setActive do nothing while the melody is toggled.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu
{
  /**
   * Owner of the drawing surface, sound and score state; set once in the constructor.
   */
  private GameScreen screen = null;
  /**
   * One-shot repaint request for non-static screens; set by setActive and keyPressed, cleared by
   * draw.
   */
  private boolean redraw;

  /**
   * When true, draw repaints on every call without waiting for redraw, which the animated logo,
   * sea, help arrows and name cursor need.
   */
  private boolean staticScreen;
  private boolean accepting = true;

  /**
   * Action codes kept in items and resolved by itemText and activateItem; each value must be
   * distinct.
   */
  private static final byte ABOUT     = 3 ;
  private static final byte BACK      = 7 ;
  private static final byte CONTINUE  = 0 ;
  private static final byte EXIT      = 4;
  private static final byte HELP      = 1;
  private static final byte MELODY    = 9;
  private static final byte NEW_GAMES = 6 ;
  private static final byte NO        = 11;
  private static final byte OPTIONS   = 2;
  private static final byte RETURN    = 8;
  private static final byte HI_SCORES = 13 ;
  private static final byte SOUNDS    = 5;
  private static final byte VIBRATE   = 12;
  private static final byte YES       = 10;

  private static final int CURSOR_OFFSET = 40;
  /**
   * Index into items on menu screens, but the logo step, the help scroll step or the name letter
   * column on other screens.
   */
  private byte selected=0 ;

  /**
   * Screen codes for type; type starts at -1, which matches no case, so draw paints nothing until
   * setActive is called.
   */
  public static final byte TYPE_ASK         = 6 ;
  public static final byte TYPE_CONTINUE    = 10 ;
  public static final byte TYPE_ENTER_NAME  = 11 ;
  public static final byte TYPE_HELP_0      = 4;
  public static final byte TYPE_HELP_1      = 5;
  public static final byte TYPE_INGAME      = 3,
    TYPE_LOADING      = 12,
    TYPE_LOGO         = 0,
    TYPE_MAIN         = 1,
    TYPE_NEWGAMES     = 9,
    TYPE_OPTIONS      = 2,
    TYPE_SCORES       = 7;
  public byte type=-1;

  /**
   * Holds up to 9 codes; the main menu uses at most 7. On the help, scores and name screens
   * itemCount counts lines or letters, and items is not read there.
   */
  private byte items[]  = new byte[9];
  private byte itemCount=0;

  private Image splashImage=null;
  public Image logo=null;
  public Image imgFlash=null;
  private Image bujImage=null;

  private Random random = null;

  public static final int helpx0 = 12;
  /**
   * helplen, helpy0 and helpyn are recomputed by drawHelp; flx is the x of the flash image in
   * drawMain.
   */
  public int helplen,flx=64,helpy, helpy0, helpyn;
  /**
   * Main menu text column at x 80; the last row sits 20 px above the 320 px bottom and rows are 12
   * px apart.
   */
  private static final byte ITEM_X  = 80;
  private static final byte ITEM_BOTTOM  = 20;
  private static final byte ROW_HEIGHT = 12;
  private int baseY  = 151;
  private static final int SEA_STEP = 64;
  /**
   * Sea offset and bob state advanced by updateAnimation; the dir fields hold 0 or 1.
   */
  private byte seaX  = -8;
  private byte seaY = 15;
  private byte bobOffset = 0;
  private byte bobDir    = 0;
  private byte waveDir = 0;
  private byte windDir = 0;
  /**
   * Pause after a digit key before the name cursor moves on to the next letter.
   */
  private static final int BLINK_DELAY_MS = 1000;

  private long now = 0, lastWindUpdate = 0;
  /**
   * -1 means no letter is pending, so the next digit edits the current slot without advancing.
   */
  private long lastKeyTime;
  private int lastKey;

  /**
   * Set after the exit confirmation so that FIRE on the scores screen quits instead of returning
   * to the menu.
   */
  private boolean quitMode;

  private int frame;

  private int pos;


  /**
   * Returns 30 only for the logo screen and 0 otherwise; the empty branch lets static screens fall
   * through to the switch on every call.
   */
  public int draw()
  {
    if(staticScreen)
    {
    }
    else
    if(redraw)
      redraw=false;
    else
      return 0;

    switch(type)
    {
      case TYPE_HELP_0:
      case TYPE_HELP_1:
        drawHelp();
        break;

      case TYPE_MAIN:
      case TYPE_OPTIONS:
      case TYPE_NEWGAMES:
        drawMain();
        break;

      // The continue and loading screens paint nothing here.
      case TYPE_CONTINUE:
        break;

      case TYPE_ENTER_NAME:
        // after a pause the cursor moves on to the next letter
        if((lastKeyTime!=-1)&&(System.currentTimeMillis()-lastKeyTime)>BLINK_DELAY_MS)
        {
          selected++;
          // Wraps after the last letter; with itemCount 5 the cursor goes 4 → 0.
          if(selected>=itemCount)
            selected=0;

          // Cleared so a single pause advances the cursor only once.
          lastKeyTime=-1;
        }
        drawEnterName();
        break;

      case TYPE_LOGO:
        drawLogo();
        return 30;

      case TYPE_LOADING:
        break;

      case TYPE_INGAME:
       drawMenuBox();
       break;

      case TYPE_ASK:
        drawAsk();
        break;

      case TYPE_SCORES:
        drawScores();
        break;
		}
		return 0;
	}




  private void drawAsk()
  {
    drawMain();
    // Reuses the main screen as the backdrop and draws the prompt 55 px above the bottom.
    screen.drawString(screen.st.get("Are you sure?"), 10,320-55, false, false);
  }

  public void drawHelp()
  {
    // Text window from y 36 (16+16+4) to y 296 (320-16-8).
    helpy0 = 16+(8<<1)+4;
    helpyn = 320-16-8;

    screen.scrGrap.drawImage(screen.bumaga,0,0,Graphics.TOP|Graphics.LEFT);
    screen.scrGrap.drawImage(screen.Pechatj,0,320-screen.Pechatj.getHeight(),Graphics.TOP|Graphics.LEFT);
    screen.drawString(screen.st.get("Help"),0,14,true, false);
    int y0 = helpy0-selected*8-8;

    switch(type)
    {
    case TYPE_HELP_0:
      helplen=Strings.help1[screen.st.locint].length;
      break;
    case TYPE_HELP_1:
      helplen=Strings.control1[screen.st.locint].length;
      break;
    }

    for(int i=0; i<helplen; i++)
    {
      if((y0+=(8+3))<helpy0-8)
        continue;
      if(y0>helpyn)
        break;


      screen.scrGrap.setColor(0xffffff);
      switch(type)
      {
      case TYPE_HELP_0:
        screen.drawString(Strings.help1[screen.st.locint][i],helpx0,y0,false, false);
        break;
      case TYPE_HELP_1:
        screen.drawString(Strings.control1[screen.st.locint][i],helpx0,y0,false, false);
        break;
      }
    }

    screen.scrGrap.setColor(0x000000);

    // Arrows use itemCount (30 or 47, set in setActive) as the scroll limit rather than helplen;
    // frame cycles 0..9, so frame>>1 nudges each arrow by 0..4 px.
    if(selected>0 && itemCount>0)
    {

        screen.drawTriagle(240>>1, 5-(frame>>1), 0, 5);
    }

    if(selected<itemCount-1 )
    {
        screen.drawTriagle(240>>1, 320-10+(frame>>1), 1, 5);
    }
    frame++;
    if(frame>=10)
      frame=0;


    // Forces the buffer onto the display before returning.
    screen.repaint();
    screen.serviceRepaints();
  }

  private void drawMenuBox()
  {
    final int w=110;

    // Vertically centres the box. Example: 5 items give (320-55)/2 = 132, and the 110 px box
    // starts at x 65.
    int y  = (320-(itemCount*(8+3)))/2;

    screen.scrGrap.setColor(0xF0EBE1);
    screen.scrGrap.fillRect((240-w)/2,(320-(itemCount*(8+3)))/2,w,itemCount*(8+3)+4);

    for(byte b=0; b<itemCount; b++)
    {
      // The highlight is drawn at y+3 before y advances and the text at y-8 after, so both share
      // the same 11 px row; it is hidden while accepting is false.
      if((b==selected) && accepting)
      {
        screen.scrGrap.setColor(0xCCCCCC);
        screen.scrGrap.fillRect((240-w)/2,y+3,w,8);
      }

      y  += (8+3);
      screen.drawString(itemText(b), 0, y-8, true, false);
    }

    screen.scrGrap.setColor(0x000000);
    screen.scrGrap.drawRect((240-w)/2,(320-(itemCount*(8+3)))/2,w,itemCount*(8+3)+5);

  }


  private void drawLogo()
  {
    // One step runs per draw call, and the logo screen asks for 30 between calls. Steps: load the
    // first image, show it until frame reaches 100, load the second image and clear to black,
    // slide it up, load the splash, wait 20 frames, draw the splash once, hold 100 frames, then
    // load the menu images and switch to the main menu.
    switch(selected)
    {
    case 0:
      try
      {
        logo = Image.createImage("/images/games--240x320.png");
      }
      catch(Exception e)
      {
      }
      selected++;
      break;
    case 1:
      screen.scrGrap.drawImage(logo, 0, 0, Graphics.TOP|Graphics.LEFT);
      frame++;
      if(frame>=100)
      {
        selected++;
      }
      break;
    case 2:
      try
      {
        logo = Image.createImage("/images/logo.png");
      }
      catch(Exception e)
      {
      }
      screen.scrGrap.setColor(0x000000);
      screen.scrGrap.fillRect(0,0,240,320);

      // Starts the centre-anchored image half its height below the screen. Example: a 100 px image
      // starts at 370, so its top edge is at the 320 bottom.
      pos=320+(logo.getHeight()>>1);
      selected++;
      break;
    case 3:
      screen.scrGrap.drawImage(logo, 240>>1, pos, Graphics.VCENTER|Graphics.HCENTER);
      pos--;
      // Moves up 1 px per call and stops once centred at y 160.
      if(pos <= 320>>1)
      {
       // Drops the image so it can be reclaimed once the slide ends.
       logo=null;
       selected++;
      }
      break;
    case 4:
       try
       {
         splashImage = Image.createImage("/images/zastavka.png");
       }
       catch(Exception e)
       {
       }
       frame=0;
       selected++;
       break;
    case 5:
       frame++;
       if(frame>=20)
        selected++;
       break;
    case 6:
       screen.scrGrap.drawImage(splashImage, 0, 0, Graphics.TOP|Graphics.LEFT);
       frame=0;
       selected++;
       break;
      case 7:
          frame++;
          if(frame>=100)
          {
            splashImage=null;
            loadimages();
            screen.loadsea();
            setActive(TYPE_MAIN);
          }
          break;
    }

  }

  private void drawMain()
  {
    updateAnimation();

    screen.scrGrap.setColor(0x000000);
    screen.scrGrap.fillRect(0,0,240, baseY + 30);
  	try
  	{
      // Five 64 px tiles cover 320 px from seaX, which stays within -16..0, so the 240 px width is
      // always filled.
      for(byte b=0; b<5; b++)
      {
        screen.scrGrap.drawImage(screen.sea[screen.fz], seaX+b*SEA_STEP, baseY+seaY-7,
        Graphics.TOP|Graphics.LEFT);
      }

       screen.schet();
       // Rows are bottom-aligned: row b is at y 300-12*(itemCount-b-1). With 7 items, row 0 is at
       // 228 and row 6 at 300.
       for(byte b=0; b<itemCount; b++)
         screen.drawString(itemText(b), ITEM_X, 320-ITEM_BOTTOM-ROW_HEIGHT*(itemCount-b-1), false, false);

      // The marker sits just left of the selected row's text and moves up and down by bobOffset
      // (0..3).
      screen.scrGrap.drawImage(bujImage,
        ITEM_X-bujImage.getWidth()-2,
        320-ITEM_BOTTOM-ROW_HEIGHT*(itemCount-selected-1)-bujImage.getHeight()+bobOffset+8,
        Graphics.TOP|Graphics.LEFT);

       if(screen.flash)
       {
          screen.scrGrap.drawImage(imgFlash, flx, 2, Graphics.TOP|Graphics.LEFT);
          // The flash shows for one draw only, until screen.flash is set again.
          screen.flash=false;
       }

  	}
    catch(Exception e)
    {
      System.out.println("Error draw main="+e);
    }
  }



  private void drawEnterName()
  {
    try
    {
      screen.scrGrap.drawImage(screen.bumaga,0,0,Graphics.TOP|Graphics.LEFT);
      screen.scrGrap.drawImage(screen.Pechatj,0,320-screen.Pechatj.getHeight(),Graphics.TOP|Graphics.LEFT);

      screen.drawRecords();

      frame++;
      // The cursor bar shows for 5 calls, then hides for 5; it sits under letter column selected
      // of score row pos, at y 44+11*pos.
      if((frame/5)%2==0)
      {
        screen.scrGrap.setColor(0x000000);
        screen.scrGrap.fillRect(82+selected*screen.strW,8*5+4+(8+3)*pos,screen.strW,2);
      }
    }
    catch(Exception e){}
  }

  private void drawScores()
  {
    try
    {
      screen.scrGrap.drawImage(screen.bumaga,0,0,Graphics.TOP|Graphics.LEFT);
      screen.scrGrap.drawImage(screen.Pechatj,0,320-screen.Pechatj.getHeight(),Graphics.TOP|Graphics.LEFT);
    }
    catch(Exception e){}

    screen.drawRecords();
  }

  private String itemText(byte index)
  {
    // Toggle items read the current screen flag, so their text shows the state that FIRE will
    // change. An unknown code returns null.
    switch(items[index])
    {
    case CONTINUE:
      return screen.st.get("Continue");
    case HELP:
      return screen.st.get("Help");
    case OPTIONS:
      return screen.st.get("Options");
    case ABOUT:
      return screen.st.get("About");
    case EXIT:
      return screen.st.get("Exit");
    case SOUNDS:
      return screen.Sounds ? screen.st.get("Sounds ON") : screen.st.get("Sounds OFF");
    case NEW_GAMES:
      return screen.st.get("New Games");
    case BACK:
      return screen.st.get("Back");
    case RETURN:
      return screen.st.get("Return");
    case VIBRATE:
      return screen.Vibrate ? screen.st.get("Vibrate ON") : screen.st.get("Vibrate OFF");
    case MELODY:
      return screen.Melody ? screen.st.get("Melody ON") : screen.st.get("Melody OFF");
    case YES:
      return screen.st.get("Yes");
    case NO:
      return screen.st.get("No");
    case HI_SCORES:
      return screen.st.get("HI-Scores");
     }
     return null;
  }

 private void activateItem()
 {
   switch(items[selected])
   {
   case CONTINUE:
     screen.gameAction(GameScreen.GAME_CREATE);
     screen.gm.mode=Game.history;
     break;
   case EXIT:
     // Exit inside a game deletes the game; from the menus it asks for confirmation first.
     if(type==TYPE_INGAME)
     {
      screen.gameAction(GameScreen.GAME_DELETE);
     }
     else
       setActive(TYPE_ASK);
     break;
   case OPTIONS:
     setActive(TYPE_OPTIONS);
     break;
   case ABOUT:
     setActive(TYPE_LOGO);
     break;
   case HI_SCORES:
     screen.loadblank();
     setActive(TYPE_SCORES);
     break;
   case HELP:
     screen.loadblank();
     setActive(TYPE_HELP_0);
     break;
   case SOUNDS:
    screen.Sounds=!screen.Sounds;
     break;

   case RETURN:
     screen.gameAction(GameScreen.GAME_CREATE);
     break;
   case BACK:
     setActive(TYPE_MAIN);
     break;
   case VIBRATE:
     screen.Vibrate=!screen.Vibrate;
     break;
   case MELODY:
     // accepting is cleared around the sound start or stop, so keyPressed and setActive are
     // ignored until it finishes.
     accepting=false;
     screen.Melody=!screen.Melody;
     if(screen.Melody)
       screen.sndStart();
     else
       screen.sndStop();
     accepting=true;
     break;
   case YES:
     screen.drawLoading((byte)25);
 		 screen.drawLoading((byte)45);
     // Before the scores are written, the progress fields are reset either to the start (stranicas
     // below 8) or to stranicas 8 with evenfazas 6.
     if(screen.stranicas<8){
 				screen.newgame=true;
 				screen.Sgame=false;
 				screen.stranicas=0;
 				screen.evenfazas=0;
     }
     else
     {
 				screen.newgame=false;
 				screen.Sgame=true;
 				screen.stranicas=8;
 				screen.evenfazas=6;
     }
 		 screen.writeRecords();
 		 screen.drawLoading((byte)65);
     // quitMode makes the next FIRE on the scores screen call screen.quit.
     quitMode = true;
     screen.loadblank();
     setActive(TYPE_SCORES);
     break;
   case NEW_GAMES:
     // Progress fields are reset before GAME_CREATE so the created game starts from the beginning;
     // plScores is cleared after the create.
     screen.newgame=true;
     screen.Sgame=false;
     screen.stranicas=0;
     screen.evenfazas=0;
     screen.gameAction(GameScreen.GAME_CREATE);
     screen.plScores = 0;
     screen.gm.mode=Game.history;
     break;
   case NO:
     setActive(TYPE_MAIN);
     break;
   }
 }

  public void keyPressed(int layoutType, int keyCode)
  {
    if(!accepting)
      return;
    // Any key skips the intro, loading the same resources as the intro's last step so the main
    // menu can draw.
    if(type==TYPE_LOGO)
    {
     logo=null;
     loadimages();
     screen.loadsea();
     setActive(TYPE_MAIN);
     return;
    }
    if(type==TYPE_ENTER_NAME)
    {
      switch(keyCode)
      {
      case Canvas.KEY_NUM0:
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM9:
         // A different digit while a letter is pending moves to the next slot first; the same
         // digit keeps cycling the current slot.
         if((lastKeyTime!=-1)&&(keyCode!=lastKey))
         {
           selected++;
           if(selected>=itemCount)
             selected=0;
         }
         lastKey = keyCode;
         lastKeyTime = System.currentTimeMillis();
         cycleLetter(keyCode);
         redraw = true;
         return;
      default:
         // A non-digit cancels the pending letter and falls through to the general handling, so
         // FIRE here leaves the name screen.
         lastKeyTime=-1;
         break;
      }
    }
    else
    if(type==TYPE_HELP_0 || type==TYPE_HELP_1)
    {
      if(layoutType==Canvas.LEFT)
      {
       // With two help pages both directions toggle: left from page 0 goes to page 1, and left
       // from page 1 goes to type-1, which is page 0.
       setActive(type==TYPE_HELP_0 ? TYPE_HELP_1 : (byte)(type-1));
       return;
      }
      else
      if(layoutType==Canvas.RIGHT)
      {
       setActive(type==TYPE_HELP_1 ? TYPE_HELP_0 : (byte)(type+1));
       return;
      }
    }
    // On help screens, up and down change selected, which scrolls the text.
    switch(layoutType)
    {
      case Canvas.UP:
      case Canvas.LEFT:
        moveSelection(false);
        break;
      case Canvas.RIGHT:
      case Canvas.DOWN:
        moveSelection(true);
        break;
      case Canvas.FIRE:
        switch(type)
        {
        case TYPE_MAIN:
        case TYPE_OPTIONS:
        case TYPE_INGAME:
        case TYPE_NEWGAMES:
        case TYPE_ASK:
        case TYPE_CONTINUE:
          activateItem();
          break;
        case TYPE_HELP_0:
        case TYPE_HELP_1:
          if(screen.game)
          {
            screen.gm.draw();
            setActive(TYPE_INGAME);
          }
          else
            setActive(TYPE_MAIN);
          break;
        case TYPE_SCORES:
          // A sound is loaded and started only when screen.sndSplash is null.
          if(!quitMode)
          {
            if(screen.sndSplash==null)
            {
              screen.sndTemaLoad();
              screen.sndStart();
            }
            setActive(TYPE_MAIN);
          }
          else
            screen.quit();
          break;

        case TYPE_ENTER_NAME:
          screen.sndStart();
          setActive(TYPE_MAIN);
          break;
        }

      }
      // Every key that reaches here asks for a repaint, so non-static screens such as the in-game
      // box update.
      redraw=true;
    }
    public void commandAction(boolean leftCmd)
    {
      // Only the right command acts, and only when no game is created: it returns to the main
      // menu.
      if(!leftCmd)
      {
        if(screen.gameCreated())
        {
        }
        else
        {
          setActive(TYPE_MAIN);
        }
      }
    }
    public Menu(GameScreen sc)
    {
      screen=sc;
      random = new Random();

    }
    public void loadimages()
    {
      // A failed load is swallowed and leaves the field null; drawMain then hits its catch.
      try
      {
        imgFlash = Image.createImage("/images/flash.png");
        bujImage = Image.createImage("/images/buj.png");
      }
      catch(Exception e){}

    }

    private void updateAnimation()
    {
      updateWind();

      // seaY swings between 0 and 20, one pixel per call.
      switch(waveDir)
      {
      case 0:
        seaY--;
        if(seaY <= 0)
        {
          seaY = 0;
          waveDir = 1;
        }
        break;
      case 1:
        seaY++;
        if(seaY >= 20)
        {
          seaY = 20;
          waveDir = 0;
        }
        break;
      }

      // seaX drifts one pixel per call toward -16 or 0, following windDir, and stays clamped at
      // that end.
      switch(windDir)
      {
      case 0:
        seaX--;
        if(seaX <= -16)
        {
          seaX = -16;
        }
        break;
      case 1:
        seaX++;
        if(seaX >= 0)
        {
          seaX = 0;
        }
        break;
      }

      // bobOffset swings between 0 and 3, one step per call.
      switch(bobDir)
      {
      case 0:
        bobOffset--;
        if(bobOffset <= 0)
        {
          bobOffset = 0;
          bobDir = 1;
        }
        break;
      case 1:
        bobOffset++;
        if(bobOffset >= 3)
        {
          bobOffset = 3;
          bobDir = 0;
        }
        break;
      }
    }

 private void moveSelection(boolean forward)
 {
   // Clamps at both ends without wrapping.
   if (forward)
   {
     if (selected < itemCount - 1)
     {
       selected++;
     }
   }
   else
   {
     if (selected > 0)
     {
       selected--;
     }
   }
 }


    public void setActive(byte actionType)
    {
      // Does nothing while accepting is false, so a screen change during the melody toggle is
      // dropped.
      if(!accepting)
        return;
      accepting = true;
      redraw = true;
      staticScreen = false;
      this.type=actionType;
      itemCount=0;
      selected = 0;

      switch(actionType)
      {
      case TYPE_LOGO:
        staticScreen=true;
        break;
      case TYPE_MAIN:
        frame = 1;
        pos   = 2;
        int k = 0;
        // Continue is listed first only when screen.newgame is false; it shifts the rest down by
        // k, giving 7 items instead of 6.
        if(!screen.newgame)
        {
          k=1;
          items[0]=CONTINUE;
        }
        items[0+k]=NEW_GAMES;
        items[1+k]=OPTIONS;
        items[2+k]=HELP;
        items[3+k]=HI_SCORES;
        items[4+k]=ABOUT;
        items[5+k]=EXIT;
        itemCount=(byte)(6+k);

        staticScreen=true;
        break;
      case TYPE_OPTIONS:
        frame = 1;
        pos   = 2;
        items[0]=MELODY;
        items[1]=SOUNDS;
        items[2]=VIBRATE;
        items[3]=BACK;
        itemCount=4;
        staticScreen=true;
        break;
      // The in-game box is not static, so it repaints only when redraw is set.
      case TYPE_INGAME:
        items[0]=RETURN;
        items[1]=SOUNDS;
        items[2]=VIBRATE;
        items[3]=HELP;
        items[4]=EXIT;
        itemCount=5;
        break;

      case TYPE_SCORES:
        staticScreen=true;
        // The counts 10, 30 and 47 only limit moveSelection, acting as scroll limits.
        itemCount=10;
        break;
      case TYPE_NEWGAMES:
        frame = 1;
        pos   = 2;
        itemCount=4;
        break;
      case TYPE_ASK:
        items[0]=YES;
        items[1]=NO;
        itemCount=2;
        staticScreen=true;
        break;
      case TYPE_HELP_0:
        staticScreen=true;
        frame = 0;
        itemCount = 30;
        break;
      case TYPE_HELP_1:
       staticScreen=true;
       frame = 0;
       itemCount = 47;
       break;
      case TYPE_ENTER_NAME:
        staticScreen=true;
        // Five letter slots per name.
        itemCount=5;
        lastKeyTime=-1;
        lastKey=0;
        break;
      }
  	}


   public void setPlace(int p)
	{
  	// p is a score row; its five Names slots starting at p*5 are filled with '-' before name
  	// entry. p = -1 only shows the scores.
  	if(p!=-1)
  	{
     pos=p;

     for(int i=0;i<5;i++)
        screen.Names[pos*5+i]='-';
     setActive(TYPE_ENTER_NAME);
  	}
  	else
    {
     setActive(TYPE_SCORES);
    }
	}

	// phone keypad input: each key cycles through its letters and then its digit
	private void cycleLetter(int key)
	{
		int first  = ' ';
		int limit  = ' ';
		int def    = '0';

		switch (key)
		{
			// Unknown keys fall through to the 0 key's settings.
			default:
			case Canvas.KEY_NUM0:
				first = ' ';
				limit = ' ';
				def    = '0';
				break;
			case Canvas.KEY_NUM1:
				first = ' ';
				limit = ' ';
				def   = '1';
				break;
			case Canvas.KEY_NUM2:
				first = 'A';
				limit = 'C';
				def    = '2';
				break;
			case Canvas.KEY_NUM3:
				first = 'D';
				limit = 'F';
				def    = '3';
				break;
			case Canvas.KEY_NUM4:
				first = 'G';
				limit = 'I';
				def    = '4';
				break;
			case Canvas.KEY_NUM5:
				first = 'J';
				limit = 'L';
				def   = '5';
				break;
			case Canvas.KEY_NUM6:
				first = 'M';
				limit = 'O';
				def   = '6';
				break;
			case Canvas.KEY_NUM7:
				first = 'P';
				limit = 'S';
				def   = '7';
				break;
			case Canvas.KEY_NUM8:
				first = 'T';
				limit = 'V';
				def   = '8';
				break;
			case Canvas.KEY_NUM9:
				first = 'W';
				limit = 'Z';
				def   = '9';
				break;
		}


		// At the range end the digit replaces the letter; otherwise the character steps on and
		// resets to first once it is out of range. Example for key 2: '-' → 'A' → 'B' → 'C' → '2'
		// → 'A'. For key 0 the range is only ' ', so it alternates between ' ' and '0'.
		if (screen.Names[pos * 5 + selected] == limit)
		{
			screen.Names[pos * 5 + selected] = (char)def;
		}
		else
		{
			screen.Names[pos * 5 + selected]++;

			if ((screen.Names[pos * 5 + selected] < first) ||
					(screen.Names[pos * 5 + selected] > limit))
			{
				screen.Names[pos * 5 + selected] = (char)first;
			}
		}

	}


	private void updateWind()
	{
		now = System.currentTimeMillis();
		// Picks a new wind direction at most every 3000 ms; Math.abs is needed because nextInt()%2
		// can be -1.
		if (now - lastWindUpdate >= 3000)
		{
			lastWindUpdate = now;
			windDir = (byte)Math.abs(random.nextInt() % 2);
		}
	}

}
