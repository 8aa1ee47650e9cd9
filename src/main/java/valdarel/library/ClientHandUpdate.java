/*
 * Carries one player's hand and copper count. write sends the header, then a one-byte card count,
 * the cards and the coppers, and read takes the same fields back in the same order.
 */
package valdarel.library;

import java.nio.ByteBuffer;
import java.util.ArrayList;

//Sent to one player with the cards in their own hand and the coppers they can spend
public class ClientHandUpdate extends Command
{
	public ArrayList<Byte> ClientHand;
	public byte ClientCoppers;
	public ClientHandUpdate(ByteBuffer input)
	{
		super(CLIENT_HAND_UPDATE, input);
	}
	public ClientHandUpdate(ArrayList<Byte> clientHand, byte clientCoppers)
	{
		super(CLIENT_HAND_UPDATE);
		ClientHand = clientHand;
		ClientCoppers = clientCoppers;
	}
	@Override
	protected final void write(ByteBuffer output)
	{
		super.write(output);
		// One byte holds the count, so hands of up to 255 cards round-trip; read masks it with
		// 0xFF so 200 stays 200, not -56.
		output.put((byte)ClientHand.size());
		for (byte card : ClientHand)
			output.put(card);
		output.put(ClientCoppers);
	}
	@Override
	protected final void read(ByteBuffer input)
	{
		int count = input.get() & 0xFF;
		ClientHand = new ArrayList<Byte>(count);
		for (int i = 0; i < count; i++)
			ClientHand.add(input.get());
		ClientCoppers = input.get();
	}
}
