/*
 * Hosts the game on Android: onCreate runs a one-time setup per process, guarded by the static
 * DungeonState.initialized, that reads preferences, asks for storage permission, picks a file
 * store mode and stores a starting scene number in sceneMode. onStart puts a fresh GameView in the
 * window, and every onPostResume passes sceneMode to setScene, which swaps the view shown and
 * records the new scene. sceneMode survives recreation through the saved instance state, and the
 * permission callback moves it on to the file check. Dialog callbacks write the chosen slot and
 * file name into DungeonState before starting a save, load or dungeon-load task.
 */
package com.example.zaldatra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.util.TextUtil;

import app.dungeon.game.DungeonState;
import app.dungeon.game.FluxCage;
import app.dungeon.game.FootPrint;
import app.dungeon.game.WallSquare;
import app.dungeon.game.HeroInstance;
import app.dungeon.game.PoisonCloud;
import app.dungeon.game.SoundPlayer;
import app.dungeon.game.SoundHandle;
import app.dungeon.game.SpellCast;
import app.dungeon.game.StairTile;

import app.dungeon.graphics.BitmapLoader;
import app.storage.FileStoreFactory;
import app.dungeon.storage.Log2;

import app.dungeon.ui.DungeonLoadTask;
import app.dungeon.ui.DungeonSelectDialog;
import app.dungeon.ui.DungeonView;
import app.dungeon.ui.FileCheckTask;
import app.dungeon.ui.GameView;
import app.dungeon.ui.ReincarnateDialog;
import app.dungeon.ui.LoadGameTask;
import app.dungeon.ui.SaveGameTask;
import app.dungeon.ui.SlotSelectDialog;
import app.dungeon.ui.SlotWidget;
import app.dungeon.ui.TitleScreen;

import com.eldigain.zaldatra.R;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import zaldaTra.param.HeroParam;
import zaldaTra.param.PlayData;

import java.io.File;

public class MainActivity extends Activity
implements ReincarnateDialog.NameListener,DungeonSelectDialog.OnDungeonSelectedListener,SlotSelectDialog.SlotSelectListener
{
	/**
	 * Logical view size per UI type, indexed by DungeonState.uiType, so uiType must be 0, 1 or 2.
	 * Types 0 and 1 give a 448 by 796 portrait size, and type 2 gives 672 by 532, the wide layout
	 * that setScene forces into landscape.
	 */
	public static final Point[] viewSizes =
	{
		new Point( 448, 796 ),
		new Point( 448, 796 ),
		new Point( 672, 532 )
	};

	/**
	 * Overwritten in every onCreate, so it always points at the most recently created activity.
	 */
	public static MainActivity instance;

    public GameView gameView;
    
    /**
     * Scene number handed to setScene on each resume. Its default 0 is the orientation check,
     * which a recreated activity runs when the one-time setup is skipped and no saved state
     * restores the field.
     */
    public int sceneMode;
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
    	super.onCreate( savedInstanceState );

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

      	// Window features must be requested before setContentView, which onStart calls later.
      	requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN );

		OnInitializationCompleteListener listener = new OnInitializationCompleteListener()
		{
		};
		MobileAds.initialize( this, listener );

        instance = this;
    	
      	// The static flag limits this block to one run per process. A recreated activity skips it
      	// and takes sceneMode from onRestoreInstanceState instead.
      	if( ! DungeonState.initialized )
    	{
      		DungeonState.initialized = true;

	        // set last loaded dungeon file name
	        SharedPreferences pref = getSharedPreferences( "zaldaTra", MODE_PRIVATE );
	
	
	
	        DungeonState.saveFileName = pref.getString( "LAST_PLAY_DUNGEON", "" );
		    
		    // Defaults to 0 when unset; the value later indexes viewSizes, so a stored value must
		    // stay within 0 to 2.
		    DungeonState.uiType = pref.getInt( "UI_TYPE", 0 );
	        
	        // write version number to app preference
	        try
			{
				// If the package lookup fails, the exception is swallowed and VERSION keeps its
				// old value.
				PackageInfo info = getPackageManager().getPackageInfo(
						getPackageName(), PackageManager.GET_META_DATA );
	
				SharedPreferences.Editor editor = pref.edit();        
		        editor.putInt( "VERSION", info.versionCode );
		        // commit writes synchronously, so the version is stored before setup goes on.
		        editor.commit();
			} catch( PackageManager.NameNotFoundException e ) { }
	
	        // get permission for storage access
	        boolean requestPermission = false;
	        // Runtime permission checks exist only from API 23 on; older versions grant manifest
	        // permissions at install, so no request is made there.
	        if( Build.VERSION.SDK_INT > 22 )
	        {
	        	final String[] permissions =
	        		{
		        		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		        		Manifest.permission.READ_EXTERNAL_STORAGE,
	        		};
	        	
	
				// 0 is PackageManager.PERMISSION_GRANTED. If either permission is missing, one
				// request asks for both with request code 0, which is the code
				// onRequestPermissionsResult matches.
				if( checkSelfPermission( permissions[ 0 ]) != 0
					|| checkSelfPermission( permissions[ 1 ]) != 0 )
				{
					requestPermissions( permissions, 0 );
					requestPermission = true;
				}
	        }		
	
			FileStoreFactory.context = this;
	        FileStoreFactory.mode = 2;
	        // fall back to storage mode 1 when mode 2 is not permitted
	        if( ! FileStoreFactory.store.init( this, 2 ) )
	        {
	        	FileStoreFactory.context = this;
	            FileStoreFactory.mode = 1;
	            FileStoreFactory.store.init( this, 1 );
	        }
	
	        // While a request is pending, scene 5 matches no case in setScene, so nothing is shown
	        // until the permission callback moves sceneMode to the file check.
	        if( requestPermission )
	        {
	        	sceneMode = SCENE_PERMISSION_REQUEST;
	        }
	        else
	        {
	        	sceneMode = SCENE_ORIENTATION_CHECK;
	        }
    	}
    }
    
	@Override
	public void onStart()
	{
        super.onStart();

        // A new view is built on every start, so the fields onResume reads belong to this view,
        // not to the one shown before the stop.
        gameView = new GameView( this );
        FrameLayout layout = new FrameLayout( this );

        layout.addView( gameView );
        
        setContentView( layout );
        // Keys go to the focused view: the number-pad keys reach the movement pad through it.
        gameView.setFocusableInTouchMode( true );
        gameView.requestFocus();
	}

    @Override
	public void onResume()
    {
    	super.onResume();

    	if( gameView.scene != null ) gameView.scene.dirty = true;
    	if( gameView.renderThread != null )
    	{
	    	// The thread is restarted only if one was made before, it is not running (onPause
	    	// stops it), and the surface state is 2.
	    	if( ! gameView.running
	    			&& gameView.surfaceState == 2 )
	    	{
	    		gameView.renderThread = new Thread( gameView );
	    		gameView.running = true;
	    		gameView.renderThread.start();
	    		Log2.log( "resume create surface" );
	    	}
	    }
    }

	@Override
	public void onStop()
    {
		// Resetting the state to 0 keeps onResume from restarting the render thread until the
		// state reaches 2 again.
		gameView.surfaceState = 0;

    	super.onStop();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
    	super.onSaveInstanceState( outState );
    	
    	// Saving the scene lets a recreated activity, such as one after the landscape request in
    	// setScene, continue at the file check instead of the default 0.
    	outState.putInt( "SCENE_MODE", sceneMode );
    }

    @Override
    public void onRestoreInstanceState( Bundle savedState )
    {
    	super.onRestoreInstanceState( savedState );
    	
    	// getInt returns 0 for a missing key, which is the orientation check.
    	sceneMode = savedState.getInt( "SCENE_MODE" );
    }

    
    @Override 
    public void onRestart()
    {  
      Log2.log( "main restart" );

      super.onRestart();  
    }
    
    @Override
    public void onPause()
    {
    	// The render thread stops before the superclass pause; onResume may start a new one.
    	gameView.stopThread();
    	super.onPause();
    }

    
    /**
     * Scene numbers: 0 checks orientation, 1 runs the file check, 2 loads shared images and shows
     * the title, 3 opens the dungeon, and 5 waits for the permission answer.
     */
    private static final int SCENE_PERMISSION_REQUEST = 5;
    private static final int SCENE_FILE_CHECK = 1;
    private static final int SCENE_LOAD = 2;
    private static final int SCENE_ORIENTATION_CHECK = 0;
    private static final int SCENE_DUNGEON = 3;
    
    /**
     * Runs the setup for a scene and stores the scene in sceneMode. The orientation check instead
     * returns early after handing on to the file check, and a number with no case, such as 5, is
     * only stored. Because onPostResume calls this on every resume, the file check, title or
     * dungeon view is rebuilt each time the activity comes back.
     */
    public void setScene( int sceneMode_ )
    {
    	if( sceneMode_ == SCENE_ORIENTATION_CHECK )
    	{
    		int orientation = getResources().getConfiguration().orientation;
    		// Example: with uiType 2 in portrait, landscape is requested and only the scene number
    		// is recorded, so the file check waits for a later resume; with uiType 0 the file
    		// check runs at once.
    		if( orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
    			&&  DungeonState.uiType == 2 )
    		{
    			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			sceneMode = SCENE_FILE_CHECK;
    		}
    		else
    		{
    			setScene( SCENE_FILE_CHECK );
    		}
    		// Both branches leave sceneMode at the file check; the next resume goes on from there.
    		return;
    	}
    	else
    	{
	    	switch( sceneMode_ )
	    	{
		    	case SCENE_FILE_CHECK:
		    		gameView.setView( new FileCheckTask() );
		    		break;
		    	case SCENE_LOAD:
		    		FileStoreFactory.setRootDir( "dungeonMaster" );
					
					// isLocked is set at the end of this block, so later visits to the title scene
					// skip these loads while it stays true.
					if( ! DungeonState.isLocked )
					{
						HeroInstance.heroIcon = TextUtil.loadBitmap(
							TextUtil.newBuilder( "Icons" ), File.separator, "dead.gif" );
	
					    SpellCast.load();
	
					    // Frames 0 to 2 come from Spells/poisoncloud1.gif to poisoncloud3.gif, and
					    // the still image from poisoncloud0.gif. A non-null frames array skips the
					    // whole group.
					    if( PoisonCloud.frames == null )
					    {
					        PoisonCloud.frames = new Bitmap[ 3 ];
					        for( int i = 0; i < 3; i++ )
					        {
					        	PoisonCloud.frames[ i ] = BitmapLoader.load(
					                TextUtil.newBuilder( "Spells" )
					                        .append( File.separator ).append( "poisoncloud" )
					                        .append( i + 1 ).append( ".gif" ).toString() );
					        }
	
					        PoisonCloud.cloudImage = TextUtil.loadBitmap(
					        	TextUtil.newBuilder( "Spells" ), File.separator, "poisoncloud0.gif" );
					    }
	
					    if( ! StairTile.loaded )
					    {
					    	// Row r, column c is read from cpit<r><c+1>.gif; for example,
					    	// pictures[2][0] comes from cpit21.gif. If cpit12.gif is absent,
					    	// nothing is loaded and loaded stays false; since isLocked is set
					    	// below, this block is not reached again while isLocked stays true.
					    	String path = WallSquare.levelDir + File.separator;
					        // touch one file of sequence
					        if( TextUtil.fileExists( path, "cpit12.gif" ) )
					        {
						        StairTile.pictures[ 0 ][ 0 ] = TextUtil.loadBitmap( path, "cpit01.gif"  );
						        StairTile.pictures[ 0 ][ 1 ] = TextUtil.loadBitmap( path, "cpit02.gif"  );
						        StairTile.pictures[ 0 ][ 2 ] = TextUtil.loadBitmap( path, "cpit03.gif"  );
						
						        StairTile.pictures[ 1 ][ 0 ] = TextUtil.loadBitmap( path, "cpit11.gif"  );
						        StairTile.pictures[ 1 ][ 1 ] = TextUtil.loadBitmap( path, "cpit12.gif"  );
						        StairTile.pictures[ 1 ][ 2 ] = TextUtil.loadBitmap( path, "cpit13.gif"  );
						
						        StairTile.pictures[ 2 ][ 0 ] = TextUtil.loadBitmap( path, "cpit21.gif"  );
						        StairTile.pictures[ 2 ][ 1 ] = TextUtil.loadBitmap( path, "cpit22.gif"  );
						        StairTile.pictures[ 2 ][ 2 ] = TextUtil.loadBitmap( path, "cpit23.gif"  );
						
						        StairTile.pictures[ 3 ][ 0 ] = TextUtil.loadBitmap( path, "cpit31.gif"  );
						        StairTile.pictures[ 3 ][ 1 ] = TextUtil.loadBitmap( path, "cpit32.gif"  );
						        StairTile.pictures[ 3 ][ 2 ] = TextUtil.loadBitmap( path, "cpit33.gif"  );
					
						        StairTile.loaded = true;
					        }
					    }
					    if( ! FluxCage.loaded )
					    {
					        // File names join the row with column+1; for example, i=2, j=0 reads
					        // Maps/fluxcage21.gif. The empty append adds nothing.
					        FluxCage.pictures = new Bitmap[ 4 ][ 3 ];
					        for( int i = 0; i < 4; i++ )
					        {
						        for( int j = 0; j < 3; j++ )
						        {
						        	FluxCage.pictures[ i ][ j ] = BitmapLoader.load(
						                TextUtil.newBuilder( "Maps" )
						                        .append( File.separator ).append( "fluxcage" ).append( i )
						                        .append( "" ).append( j + 1 ).append( ".gif" ).toString() );
						        }
					        }
					        FluxCage.loaded = true;
					    }
					    if( ! FootPrint.loaded )
					    {
					        // Rows 1 to 3 are read from Maps/footPrint11.gif to footPrint33.gif;
					        // row 0 is allocated but its entries stay null.
					        FootPrint.pictures = new Bitmap[ 4 ][ 3 ];
					        for( int i = 1; i < 4; i++ )
					        {
						        for( int j = 0; j < 3; j++ )
						        {
						        	FootPrint.pictures[ i ][ j ] = BitmapLoader.load(
						                TextUtil.newBuilder( "Maps" )
						                        .append( File.separator ).append( "footPrint" ).append( i )
						                        .append( "" ).append( j + 1 ).append( ".gif" ).toString() );
						        }
					        }
					        FootPrint.loaded = true;
					    }
	
					    WallSquare.load();
					    
					    DungeonState.doorTrackImage =
					    	TextUtil.loadBitmap(
					    			new StringBuilder( "Maps" ), File.separator, "doortrack.gif" );
					    DungeonState.monsterDeathImage =
					    	TextUtil.loadBitmap(
					    		TextUtil.newBuilder( "Monsters" ), File.separator, "mondeath.png" );
					    DungeonState.isLocked = true;
					}
	
	
					// With uiType 1, this builds a 448 by 796 title view.
					gameView.setView( new TitleScreen(
						viewSizes[ DungeonState.uiType ].x,
						viewSizes[ DungeonState.uiType ].y ) );
		    		
		    		break;
		    	case SCENE_DUNGEON:
		    		gameView.setView( new DungeonView(
		    			viewSizes[ DungeonState.uiType ].x,
		    			viewSizes[ DungeonState.uiType ].y ) );
	
					Log2.log( "start game" );
	
					// Each of the four hero views is bound to its slot, and an empty slot gets
					// null, so no view keeps a hero from an earlier game.
					for( int i = 0; i < 4; i++ )
					{
						if( DungeonState.heroes[ i ] != null )
						{
							GameView.currentStage.heroViews[ i ].setHero( DungeonState.heroes[ i ] );
						}
						else
						{
							GameView.currentStage.heroViews[ i ].setHero( null );
						}
					}
					
					// A nonzero in-hand item id switches the status panel to mode 0; with no item,
					// the panel's mode is left as it was.
					if( PlayData.inhandItemId_ != 0 )
					{
						GameView.currentStage.statusPanel.mode = 0;
					}
					
					// Media players held in SoundPlayer.sounds are started again; entries without
					// a player are skipped.
					for( int i = 0; i < SoundPlayer.sounds.size(); i++ )
					{
						final SoundHandle player = SoundPlayer.sounds.get( i );
						MediaPlayer p = player.mediaPlayer;
						if( p != null ) p.start();
					}
					// The play timer restarts on every entry into the dungeon scene, including
					// each resume while sceneMode is 3.
					PlayData.startTime_ = System.currentTimeMillis();
			
		    		break;
	    	}
    	}
    	sceneMode = sceneMode_;
    }

	@Override
	public void onPostResume()
	{
		super.onPostResume();
		
		// Runs after the activity has fully resumed, so a sceneMode set by onRestoreInstanceState
		// or by the permission callback is already in place.
		setScene( sceneMode );
	}
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Mode 0 saves and mode 1 loads; any other mode does nothing. Both paths store the slot and
     * name in DungeonState before starting their task.
     */
    @Override
	public void onSlotPicked( int mode, String mapName_, int slot )
    {
    	if( mode == 0 )
    	{
    	    DungeonState.saveSlot = slot;
    	    DungeonState.saveFileName = mapName_;
    	    
    	    SaveGameTask task = new SaveGameTask( this );
    	    task.execute();
    	}
    	else if( mode == 1 )
    	{
    		// check that the slot has save data
    	    String f = mapName_.replace( ".dat", "." + slot );
    	    
    	    // The save file name replaces .dat with the slot number; for example, cave.dat with
    	    // slot 2 gives saves/cave.2. A name without .dat is used unchanged.
    	    if( ! TextUtil.fileExists( "saves/", f ) )
    	    {
    	    	// A missing file only shows an error dialog and leaves DungeonState unchanged.
    	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
                 
    			// set title
    			alertDialogBuilder.setTitle( "Slot Open Error" );
                 
    			// set dialog message
    			alertDialogBuilder
    				.setMessage( "Slot" + slot + " No Save Data")
    				.setPositiveButton( "Ok", new DialogInterface.OnClickListener()
    				{
    					@Override
    					public void onClick( DialogInterface dialog, int id )
    					{
    						dialog.cancel();
    					}
    				});
                 
    				AlertDialog alertDialog = alertDialogBuilder.create();
                 
    				// show alert
    				alertDialog.show();
    	    }
    	    else
    	    {
	    	    DungeonState.saveSlot = slot;
	    	    DungeonState.saveFileName = mapName_;
	    	    
	    	    LoadGameTask task = new LoadGameTask( this );
	    	    task.execute();
    	    }
    	}
    }

	@Override
	public void onSlotCancelled()
	{
		
	}
	
    @Override
	public void onDungeonSelected( String dungeonName )
    {
	    // The chosen dungeon is stored as saveFileName before DungeonLoadTask starts.
	    DungeonState.saveFileName = dungeonName;

	    DungeonLoadTask task = new DungeonLoadTask( this );
	    task.execute();
    }
    
	/**
	 * Lists every name under Dungeons for a slot dialog in mode 1, with the current saveFileName
	 * passed as the selection and Loading as the tag given to showUnlessShowing.
	 */
	public void showLoadDialog()
	{
	    Bundle args = new Bundle();
	    args.putInt( "mode", 1 );
	    args.putString( "title", "load Select" );
	    String[] list = FileStoreFactory.listNames( "Dungeons" );
	    args.putStringArray( "list", list );
	    args.putString( "select_list", DungeonState.saveFileName );
	    
	    SlotSelectDialog dialog = new SlotSelectDialog();
	    dialog.setArguments( args );

	    dialog.showUnlessShowing(  getFragmentManager(), "Loading" );
	}

    /**
     * The names are set before reincarnate. The hero is then added to the party and placed before
     * the message, which reads the new name; useMirror runs last.
     */
    @Override
	public void onNameEntered( String name, String lastName )
    {
    	HeroParam base = DungeonState.activeHero.heroParam;
        base.lastName_ = lastName;
        base.name_ = name;
        base.reincarnate();
        DungeonState.addHero( DungeonState.activeHero );
        DungeonState.placeHeroInSubsquare( DungeonState.activeHero );
        GameView.currentStage.messageView.addMessage( TextUtil.concat( new StringBuilder(),
                DungeonState.activeHero.heroParam.name_, " reincarnated." ), PlayData.numHeroes_ );
        
        DungeonState.useMirror();
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event  )
    {
        // Back opens a confirm dialog instead of leaving at once: Yes finishes the activity and No
        // only closes the dialog. The superclass is not called for this key.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
              AlertDialog.Builder dlg = new AlertDialog.Builder( this );
              dlg.setMessage( getString( R.string.exit_check ) );
              dlg.setPositiveButton( "Yes", new DialogInterface.OnClickListener()
              {
            	  @Override
            	  public void onClick(DialogInterface dialog, int which )
            	  {
            		  finish();
            	  }
              } );
              
              dlg.setNegativeButton( "No", new DialogInterface.OnClickListener()
              {
            	  @Override
	        	  public void onClick(DialogInterface dialog, int which)
	        	  {
	        	  }
	          } );
              
              dlg.create();
              dlg.show();

              return false;
        }

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		// An interrupted request gives empty results: that is no grant.
		boolean granted = grantResults.length > 0;
		switch( requestCode )
		{
			case 0:
				// Any result other than granted counts as denied. A denial finishes the activity,
				// and a grant moves sceneMode to the file check, which onPostResume then runs.
				// Other request codes are ignored.
				for( int i: grantResults )
				{
					if( i != PackageManager.PERMISSION_GRANTED )
					{
						granted = false;
						break;
					}
				}

				if( !granted )
				{
					// Permission Denied
					finish();
				}
				else
				{
					sceneMode = SCENE_FILE_CHECK;
				}
				break;
		}
	}
}
