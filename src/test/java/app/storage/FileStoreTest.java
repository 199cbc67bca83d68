package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {

	/** The dungeon list: files unpacked under dungeonMaster/ are listed once it is the root. */
	@Test
	public void listsTheUnpackedFilesOfAFolderUnderTheRootDir() throws Exception {
		FileStoreFactory.context = RuntimeEnvironment.getApplication();
		FileStoreFactory.mode = 1;
		assertTrue(FileStoreFactory.store.init(FileStoreFactory.context, 1));
		FileStore store = FileStoreFactory.createStore();
		assertTrue(store.makeDir("dungeonMaster" + File.separator + "Dungeons"));
		store.openOutput("dungeonMaster/Dungeons/a.dat").close();

		FileStoreFactory.setRootDir("dungeonMaster");
		assertArrayEquals(new String[] {"a.dat"}, FileStoreFactory.listNames("Dungeons"));
	}
}
