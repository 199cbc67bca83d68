/*
 * Holds the lines of a piece of wall writing and saves or restores them after the wall-side data
 * of its superclass.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class WritingParam extends SidedWallParam implements Serializable {

    public static final long serialVersionUID = -8529869350193120245L;
    
    public String[] message_;

    public WritingParam() {
        // The 'w' tag is passed to SidedWallParam to mark this object as wall writing.
        super('w');
    }

    @Override
    public void load(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        super.load(stream);
        // The whole message array is read back as one object, matching the single writeObject in
        // save.
        message_ = (String[]) stream.readObject();
    }

    @Override
    public void save(ObjectOutputStream stream) throws IOException {
        super.save(stream);
        stream.writeObject(message_);
    }

}
