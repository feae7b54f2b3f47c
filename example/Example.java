import java.util.Arrays;
import java.util.HashSet;

import net.syvara.sdk.Sdk;
import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.model.ViewDescriptor;

/**
 * The README's short example: opens a session, shares a small table as a private view and reads
 * it back. Arguments: orchestrator URL, e-mail, password.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Sdk sdk = new Sdk(args[0], args[1], args[2]);

		String[][] table = {
				{ "city", "sales" },
				{ "Turin", "120" },
				{ "Lyon", "95" } };
		// Empty recipients, no template, a 3 by 2 table with headers, no encryption, not tagged;
		// the call adds the caller's own e-mail to the set.
		ViewDescriptor view = sdk.createPrivateView("quarterly sales", new HashSet<String>(), table, null,
				true, true, 3, 2, false, false);
		System.out.println("created view " + view.getViewId() + ": " + view.getStatusCode());

		ValuesViewDescriptor values = sdk.getValuesView(view.getViewId(), view.getViewServer(), null, null);
		System.out.println("read back: " + values.getStatusCode());
		for (Object[] row : values.getValues()) {
			System.out.println(Arrays.toString(row));
		}
		// Closes the HTTP client; no subscription was made, so no notifier thread is running.
		sdk.contextDestroyed();
	}
}
