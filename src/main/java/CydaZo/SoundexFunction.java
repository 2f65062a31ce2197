package CydaZo;

import java.sql.Types;

/**
 * Pads the code to four characters with "0". Vowels and letters not listed add nothing. A digit
 * equal to the last one coded (the first letter's included) is not written again unless a vowel
 * stands between them; H and W do not part them.
 */
public class SoundexFunction extends ScalarFunction
{
    //---------------------------------------------------------------------------------------------------//
    public SoundexFunction()
    {
        super("SOUNDEX", Types.VARCHAR,1,1);
    }

    @Override
    public Object evaluate(ExecutionContext context, Object[] args) throws Exception
    {
        if (this.checkArguments(args, true) == false)
            return null;

        // An empty string gives "0000" rather than failing on charAt(0).
        if (args[0] instanceof String && ((String) args[0]).length() == 0)
            return "0000";

        String value = ValueConverter.asString(args[0],null).toUpperCase();
        // The first character is kept as-is after upper-casing. Example: "Robert" becomes R, then
        // 1 from B, 6 from R, 3 from T, giving "R163".
        String sound = "" +  value.charAt(0);
        String last = "";

        for(int i=0; i<value.length() && sound.length() < 4; i++)
        {
            int length = sound.length();
            switch(value.charAt(i))
            {
                case 'A':
                case 'E':
                case 'I':
                case 'O':
                case 'U':
                case 'Y':
                {
                    last = "";
                    break;
                }

                case 'B':
                case 'F':
                case 'P':
                case 'V':
                {
                    sound += "1";
                    break;
                }

                case 'C':
                case 'G':
                case 'J':
                case 'K':
                case 'Q':
                case 'S':
                case 'X':
                case 'Z':
                {
                    sound += "2";
                    break;
                }

                case 'D':
                case 'T':
                {
                    sound += "3";
                    break;
                }

                case 'L':
                {
                    sound += "4";
                    break;
                }

                case 'M':
                case 'N':
                {
                    sound += "5";
                    break;
                }

                case 'R':
                {
                    sound += "6";
                    break;
                }
            }

            // The first letter's digit, and a digit equal to the last one, are noted but not written.
            if (sound.length() > length)
            {
                String code = sound.substring(length);
                if (i == 0 || code.equals(last))
                    sound = sound.substring(0, length);
                last = code;
            }
        }

        while(sound.length() < 4)
        {
            sound += "0";
        }

        return sound;
    }
}
