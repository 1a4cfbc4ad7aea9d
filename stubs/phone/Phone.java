package phone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The phone's stand-in, started by ./run: it boots the app under Robolectric and reads what a
 * user does on the phone from standard input, one command a line (see PhoneSession).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static void main(String[] args) {
        Request request = Request.method(Phone.class, "run");
        org.junit.runner.Result result = new JUnitCore().run(request);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PhoneSession session = new PhoneSession();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("phone ready: type help for the commands");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit") || line.equals("exit")) {
                break;
            }
            System.out.println("> " + line);
            System.out.print(session.exec(line));
            System.out.flush();
        }
    }
}
