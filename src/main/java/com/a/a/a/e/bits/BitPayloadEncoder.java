/*
 * Turns an ElementList into a bit sequence and then into 12-bit codeword values. The constructor
 * picks one mode from the identifiers and data of the first two or three elements through
 * detectMode and its helpers. It then writes a leading bit from its flag argument and runs the
 * matching encodeCodeSet or encodeHeader routine, all of which append to the shared bits list
 * through appendBits and appendString. Free-form character data goes through encodeList, a
 * three-state compactor that switches between digit-pair, alphanumeric and byte-style codes and
 * pads to a 12-bit boundary. groupCount is set last; isValid and toCodewords only read the state
 * the constructor leaves behind.
 */
package com.a.a.a.e.bits;

import com.barcode.engine.core.model.elements.Element;
import com.barcode.engine.core.model.elements.ElementList;
import java.util.ArrayList;

// Packs element data into a list of bits and groups it into 12-bit codewords.
class BitPayloadEncoder
{

    /**
     * Mode codes returned by detectMode and dispatched in encodeBody. MODE_NONE means nothing is
     * encoded and makes isValid return false; codes 1 to 6 select an encodeCodeSet routine, and 7
     * to 14 select encodeHeader with a different leading literal.
     */
    protected static int MODE_NONE = 0;
    protected static int MODE_NUMERIC = 1;
    protected static int MODE_ALPHANUMERIC = 2;
    protected static int MODE_BYTE = 3;
    protected static int MODE_KANJI = 4;
    protected static int MODE_EXTENDED = 5;
    protected static int MODE_START = 6;
    protected static int MODE_SHORT = 7;
    protected static int MODE_MEDIUM = 8;
    protected static int MODE_LONG = 9;
    protected static int MODE_WIDE = 10;
    protected static int MODE_FULL = 11;
    protected static int MODE_COMPACT = 12;
    protected static int MODE_BLOCK = 13;
    protected static int MODE_FINAL = 14;
    /**
     * States of the encodeList state machine: STATE_PRIMARY packs digit pairs, STATE_SECONDARY
     * uses the 5/6-bit alphanumeric table and STATE_TERTIARY uses encodeByte.
     */
    private static int STATE_PRIMARY = 1;
    private static int STATE_SECONDARY = 2;
    private static int STATE_TERTIARY = 3;
    /**
     * Identifier strings and leading bit patterns, filled once by the static initializer and
     * referred to only by index.
     */
    private static final String LITERALS[];
    private ElementList source;
    private int mode;
    /**
     * One Byte per bit, holding 0 or 1, most significant bit first within each value; appendFlag
     * later overwrites entries by absolute index and toCodewords reads them back in groups of 12.
     */
    private ArrayList bits;
    /**
     * Number of 12-bit codewords, the bit count rounded up; stays 0 when mode is MODE_NONE.
     */
    private int groupCount;

    /**
     * Does all encoding eagerly. source must be set before detectMode reads it, and bits must
     * exist before encodeBody appends. The flag becomes the very first bit.
     */
    public BitPayloadEncoder(ElementList elementlist, boolean flag)
    {
        source = elementlist;
        mode = detectMode();
        bits = new ArrayList();
        groupCount = 0;
        encodeBody(flag);
    }

    /**
     * Overwrites the bits at index i and i+1, which the encodeCodeSet routines first write as two
     * zero placeholders, once the final length is known. j counts whole 12-bit groups, so this
     * must run after encodeList has padded: with 48 bits j is 4, even, so bit i becomes 1, and
     * with 14 or more groups bit i+1 becomes 1 as well. The index passed must equal one plus the
     * length of the leading literal so that it lands on the placeholders.
     */
    private void appendFlag(int i)
    {
        int j = bits.size() / 12;
        if (j % 2 == 0)
        {
            bits.remove(i);
            bits.add(i, new Byte((byte)1));
        }
        if (j > 13)
        {
            bits.remove(i + 1);
            bits.add(i + 1, new Byte((byte)1));
        }
    }

    /**
     * Writes the low j bits of i, most significant first. The first loop fills the array from the
     * right by repeated halving, so appendBits(5, 4) gives 0,1,0,1. Bits of i above width j are
     * dropped, so callers size j to the value's range.
     */
    private void appendBits(int i, int j)
    {
        boolean flag = EncoderFlags.shortCircuit;
        byte binary[] = new byte[j];
        for (int k = 0; k < j; k++)
        {
            binary[j - 1 - k] = (byte)(i % 2);
            i /= 2;
            if (flag)
            {
                break;
            }
        }

        for (int l = 0; l < j; l++)
        {
            bits.add(new Byte(binary[l]));
            if (flag)
            {
                break;
            }
        }

    }

    /**
     * Fixed layout for modes 7 to 14: a leading bit string, 40 bits from characters 1 to 12 of the
     * first element's data, a 20-bit number and a 16-bit number, which is 76 bits after the
     * literal.
     */
    private void encodeHeader(String s)
    {
        appendString(s);
        String s1 = source.getElement(0).getData();
        encodeDigitTriples(s1);
        Element element = source.getElement(1);
        int i = 0;
        try
        {
            // The fourth identifier character, read as a digit, fills the hundred-thousands place
            // and the data supplies the low five digits. Identifier digit 3 with data 0012345
            // gives 312345; the largest result, 999999, is under the 20-bit limit of 1048575. If a
            // step throws, the value computed so far is kept, or 0 if the first step failed.
            i = (element.getIdentifier().charAt(3) - 48) * 100000 + 0;
            i += Integer.parseInt(element.getData()) % 100000;
        }
        catch (Exception exception) { }
        appendBits(i, 20);
        // Used when there is no third element; 0x9600 is 38400, which is what the formula below
        // gives for the pairs 100, 01 and 00.
        int j = 0x9600;
        if (source.size() == 3)
        {
            // Needs at least six digit characters. Example 120305: 12*384 = 4608, plus (3-1)*32 =
            // 64, plus 5 gives 4677. The largest two-digit inputs give 41251, so 16 bits suffice.
            String s2 = source.getElement(2).getData();
            // three digit pairs packed as first * 384 + (second - 1) * 32 + third
            j = ((s2.charAt(0) - 48) * 10 + (s2.charAt(1) - 48)) * 384
                    + ((s2.charAt(2) - 48) * 10 + (s2.charAt(3) - 48) - 1) * 32
                    + ((s2.charAt(4) - 48) * 10 + (s2.charAt(5) - 48));
        }
        appendBits(j, 16);
    }

    /**
     * With MODE_NONE it returns before writing anything, leaving bits empty and groupCount at 0.
     * Otherwise exactly one branch below matches, since the mode values are distinct.
     */
    private void encodeBody(boolean flag)
    {
        if (mode == MODE_NONE)
        {
            return;
        }
        // The leading bit records the constructor's flag ahead of any mode data.
        if (flag)
        {
            bits.add(new Byte((byte)1));
        } else
        {
            bits.add(new Byte((byte)0));
        }
        if (mode == MODE_NUMERIC)
        {
            encodeCodeSetOne();
        }
        if (mode == MODE_ALPHANUMERIC)
        {
            encodeCodeSetTwo();
        }
        if (mode == MODE_BYTE)
        {
            encodeCodeSetThree();
        }
        if (mode == MODE_KANJI)
        {
            encodeCodeSetFour();
        }
        if (mode == MODE_EXTENDED)
        {
            encodeCodeSetFive();
        }
        if (mode == MODE_START)
        {
            encodeCodeSetSix();
        }
        // Modes 7 to 14 all use encodeHeader and differ only in the leading literal passed to it.
        if (mode == MODE_SHORT)
        {
            encodeHeader(LITERALS[36]);
        }
        if (mode == MODE_MEDIUM)
        {
            encodeHeader(LITERALS[33]);
        }
        if (mode == MODE_LONG)
        {
            encodeHeader(LITERALS[38]);
        }
        if (mode == MODE_WIDE)
        {
            encodeHeader(LITERALS[37]);
        }
        if (mode == MODE_FULL)
        {
            encodeHeader(LITERALS[35]);
        }
        if (mode == MODE_COMPACT)
        {
            encodeHeader(LITERALS[34]);
        }
        if (mode == MODE_BLOCK)
        {
            encodeHeader(LITERALS[40]);
        }
        if (mode == MODE_FINAL)
        {
            encodeHeader(LITERALS[39]);
        }
        // Rounds the bit count up to whole groups, so 77 bits give 7 groups. toCodewords reads
        // groupCount*12 bits, and that many exist only when the bits were padded to a boundary, as
        // encodeList does.
        groupCount = bits.size() / 12;
        if (bits.size() % 12 != 0)
        {
            groupCount = groupCount + 1;
        }
    }

    /**
     * Turns a pattern string into bits: '0' gives 0 and any other character gives 1.
     */
    private void appendString(String s)
    {
        boolean flag = EncoderFlags.shortCircuit;
        for (int i = 0; i < s.length(); i++)
        {
            int j = 1;
            if (s.charAt(i) == '0')
            {
                j = 0;
            }
            bits.add(new Byte((byte)j));
            if (flag)
            {
                break;
            }
        }

    }

    /**
     * Order matters: isShortHeader wins over isMediumHeader, which wins over the suffix table and
     * then the two extended checks. Anything else whose first identifier is LITERALS[5] falls back
     * to MODE_NUMERIC. A different first identifier gives MODE_ALPHANUMERIC, which encodes the
     * first element's characters directly.
     */
    private int detectMode()
    {
        if (source == null || source.size() == 0)
        {
            return MODE_NONE;
        }
        // The helpers read charAt(0) of the first element's data, so empty data there throws
        // StringIndexOutOfBoundsException.
        if (source.getElement(0).getIdentifier().equals(LITERALS[5]))
        {
            if (isShortHeader())
            {
                return MODE_BYTE;
            }
            if (isMediumHeader())
            {
                return MODE_KANJI;
            }
            int i = detectModeFromSuffix();
            if (i != MODE_NONE)
            {
                return i;
            }
            if (hasExtendedSuffix())
            {
                return MODE_EXTENDED;
            }
            if (hasExtendedSuffixAlt())
            {
                return MODE_START;
            } else
            {
                return MODE_NUMERIC;
            }
        } else
        {
            return MODE_ALPHANUMERIC;
        }
    }

    /**
     * Needs a digit string of at least 13 characters: character 0 alone goes into 4 bits (0 to 9
     * fit) and characters 1 to 12 go through encodeDigitTriples, 44 bits in all.
     */
    private void encodeLengthPrefix(String s)
    {
        appendBits(s.charAt(0) - 48, 4);
        encodeDigitTriples(s);
    }

    /**
     * MODE_NUMERIC layout: a single 1 bit, two placeholder bits at indexes 2 and 3 for
     * appendFlag(2), 44 bits from the first element, then the second element's character codes
     * through encodeList, which pads to a 12-bit boundary. If getCharCodes returns null, it
     * returns before appendFlag and the placeholders stay zero.
     */
    private void encodeCodeSetOne()
    {
        appendString("1");
        appendBits(0, 2);
        encodeLengthPrefix(source.getElement(0).getData());
        if (source.size() > 1)
        {
            ArrayList arraylist = source.getCharCodes(1);
            if (arraylist == null)
            {
                return;
            }
            encodeList(arraylist);
        }
        appendFlag(2);
    }

    /**
     * Reads characters 1 to 12 as three-digit groups, each a decimal 0 to 999 written in 10 bits
     * (1023 fits), so the string needs at least 13 characters; character 0 is left to the caller.
     * For data starting 0123, the first group is 123.
     */
    private void encodeDigitTriples(String s)
    {
        boolean flag = EncoderFlags.shortCircuit;
        for (int i = 1; i < 12; i += 3)
        {
            appendBits((s.charAt(i) - 48) * 100 + (s.charAt(i + 1) - 48) * 10 + (s.charAt(i + 2) - 48), 10);
            if (flag)
            {
                break;
            }
        }

    }

    /**
     * MODE_ALPHANUMERIC layout: the leading literal, two placeholder bits that appendFlag(3) later
     * fills, then every character code of the first element through encodeList.
     */
    private void encodeCodeSetTwo()
    {
        appendString(LITERALS[32]);
        appendBits(0, 2);
        if (source.size() > 0)
        {
            ArrayList arraylist = source.getCharCodes(0);
            if (arraylist == null)
            {
                return;
            }
            encodeList(arraylist);
        }
        appendFlag(3);
    }

    /**
     * True only for exactly two elements. The first must have identifier LITERALS[5] and data
     * starting with '9'. The second must have identifier LITERALS[20] and data that parses to at
     * most 32767, the largest value the 15-bit field in encodeCodeSetThree can hold. Unparseable
     * data gives false rather than an exception.
     */
    private boolean isShortHeader()
    {
        if (source.size() != 2)
        {
            return false;
        }
        Element element = source.getElement(0);
        if (!element.getIdentifier().equals(LITERALS[5]))
        {
            return false;
        }
        if (element.getData().charAt(0) != '9')
        {
            return false;
        }
        element = source.getElement(1);
        if (!element.getIdentifier().equals(LITERALS[20]))
        {
            return false;
        }
        int i;
        try
        {
            i = Integer.parseInt(element.getData());
        }
        catch (Exception exception)
        {
            return false;
        }
        return i <= 32767;
    }

    /**
     * MODE_BYTE layout: the literal, 40 bits from the first element, then the second element's
     * number in 15 bits, with 0 written if parsing fails. isShortHeader has already bounded that
     * number.
     */
    private void encodeCodeSetThree()
    {
        appendString(LITERALS[41]);
        String s = source.getElement(0).getData();
        encodeDigitTriples(s);
        Element element = source.getElement(1);
        int i = 0;
        try
        {
            i = Integer.parseInt(element.getData());
        }
        catch (Exception exception) { }
        appendBits(i, 15);
    }

    /**
     * With EncoderFlags.shortCircuit false, it accepts two elements where the first passes the
     * same test as in isShortHeader and the second is either LITERALS[12] with a value up to 9999
     * or LITERALS[1] with a value up to 22767. A LITERALS[12] value above 9999 returns false at
     * once, and any parse exception gives false.
     */
    private boolean isMediumHeader()
    {
        boolean flag = EncoderFlags.shortCircuit;
        if (source.size() != 2)
        {
            return false;
        }
        Element element = source.getElement(0);
        if (!element.getIdentifier().equals(LITERALS[5]))
        {
            return false;
        }
        if (element.getData().charAt(0) != '9')
        {
            return false;
        }
        element = source.getElement(1);
        try
        {
            if (element.getIdentifier().equals(LITERALS[12]))
            {
                if (Integer.parseInt(element.getData()) > 9999)
                {
                    return false;
                }
                if (!flag)
                {
                    return true;
                }
            }
            if (!element.getIdentifier().equals(LITERALS[1]))
            {
                return false;
            }
            if (Integer.parseInt(element.getData()) > 22767)
            {
                return false;
            }
            return !flag;
        }
        catch (Exception exception)
        {
            return false;
        }
    }

    /**
     * MODE_KANJI layout: the literal, 40 bits from the first element, then a 15-bit number. A
     * LITERALS[1] value is shifted up by 10000, so 0 to 9999 come from LITERALS[12] and 10000 to
     * 32767 from LITERALS[1]; 22767 plus 10000 is exactly the 15-bit maximum.
     */
    private void encodeCodeSetFour()
    {
        appendString(LITERALS[0]);
        String s = source.getElement(0).getData();
        encodeDigitTriples(s);
        Element element = source.getElement(1);
        int i = 0;
        try
        {
            i = Integer.parseInt(element.getData());
            if (element.getIdentifier().equals(LITERALS[1]))
            {
                i += 10000;
            }
        }
        catch (Exception exception) { }
        appendBits(i, 15);
    }

    /**
     * Needs at least two elements and passes the usual first-element test; the second identifier
     * must be LITERALS[4], [3], [7] or [6]. Extra elements are allowed.
     */
    private boolean hasExtendedSuffix()
    {
        if (source.size() < 2)
        {
            return false;
        }
        Element element = source.getElement(0);
        if (!element.getIdentifier().equals(LITERALS[5]))
        {
            return false;
        }
        if (element.getData().charAt(0) != '9')
        {
            return false;
        }
        element = source.getElement(1);
        if (element.getIdentifier().equals(LITERALS[4]))
        {
            return true;
        }
        if (element.getIdentifier().equals(LITERALS[3]))
        {
            return true;
        }
        if (element.getIdentifier().equals(LITERALS[7]))
        {
            return true;
        }
        return element.getIdentifier().equals(LITERALS[6]);
    }

    /**
     * MODE_EXTENDED layout: the literal, two placeholders filled by appendFlag(6), 40 bits from
     * the first element and 2 bits from the second identifier. Then the second element's
     * characters, plus the third element's character codes if present, are compacted together by
     * encodeList.
     */
    private void encodeCodeSetFive()
    {
        boolean flag = EncoderFlags.shortCircuit;
        appendString(LITERALS[2]);
        int k = 0;
        appendBits(0, 2);
        encodeDigitTriples(source.getElement(0).getData());
        Element element = source.getElement(1);
        // Takes the fourth identifier character as a digit modulo 4 so it fits in 2 bits: '3'
        // gives 3 and '5' gives 1. An identifier shorter than four characters throws here,
        // uncaught.
        int i = (element.getIdentifier().charAt(3) - 48) % 4;
        appendBits(i, 2);
        ArrayList arraylist = new ArrayList();
        String s = element.getData();
        int j = 0;
        while (j < s.length())
        {
            // Stores each char's UTF-16 value, the integer form that encodeList compares against
            // ASCII ranges.
            arraylist.add(new Integer(s.charAt(j)));
            j++;
            if (flag)
            {
                break;
            }
        }

        // A null list from getCharCodes is skipped, so only the second element's characters are
        // encoded.
        if (source.size() > 2)
        {
            ArrayList extra = source.getCharCodes(2);
            if (extra != null)
            {
                do
                {
                    if (k >= extra.size())
                    {
                        break;
                    }
                    arraylist.add((Integer)extra.get(k));
                    k++;
                } while (!flag);
            }
        }
        encodeList(arraylist);
        appendFlag(6);
    }

    /**
     * Needs at least two elements, the usual first-element test, and a second identifier of
     * LITERALS[4], [3], [7] or [6].
     */
    private boolean hasExtendedSuffixAlt()
    {
        if (source.size() < 2)
        {
            return false;
        }
        Element element = source.getElement(0);
        if (!element.getIdentifier().equals(LITERALS[5]))
        {
            return false;
        }
        if (element.getData().charAt(0) != '9')
        {
            return false;
        }
        element = source.getElement(1);
        if (element.getIdentifier().equals(LITERALS[4]))
        {
            return true;
        }
        if (element.getIdentifier().equals(LITERALS[3]))
        {
            return true;
        }
        if (element.getIdentifier().equals(LITERALS[7]))
        {
            return true;
        }
        return element.getIdentifier().equals(LITERALS[6]);
    }

    /**
     * MODE_START layout: the same as encodeCodeSetFive up to the 2-bit identifier field. Then the
     * first three characters of the second element's data form a 10-bit number from 0 to 999, and
     * only the characters from index 3 onward go through encodeList.
     */
    private void encodeCodeSetSix()
    {
        boolean flag = EncoderFlags.shortCircuit;
        appendString(LITERALS[31]);
        int k = 0;
        appendBits(0, 2);
        encodeDigitTriples(source.getElement(0).getData());
        Element element = source.getElement(1);
        int i = (element.getIdentifier().charAt(3) - 48) % 4;
        appendBits(i, 2);
        String s = element.getData();
        // Data shorter than three characters throws here. Example: data 042ABC gives 0*100 + 4*10
        // + 2 = 42, and A, B, C go to encodeList.
        int j = (s.charAt(0) - 48) * 100 + (s.charAt(1) - 48) * 10 + (s.charAt(2) - 48);
        appendBits(j, 10);
        ArrayList arraylist = new ArrayList();
        int l = 3;
        while (l < s.length())
        {
            arraylist.add(new Integer(s.charAt(l)));
            l++;
            if (flag)
            {
                break;
            }
        }

        if (source.size() > 2)
        {
            ArrayList extra = source.getCharCodes(2);
            if (extra != null)
            {
                do
                {
                    if (k >= extra.size())
                    {
                        break;
                    }
                    arraylist.add((Integer)extra.get(k));
                    k++;
                } while (!flag);
            }
        }
        encodeList(arraylist);
        appendFlag(6);
    }

    /**
     * Handles only two or three elements that pass the usual first-element test. Two groups of ten
     * second-element identifiers split the header modes. Within a group, two elements or a third
     * identifier of LITERALS[28] give the base mode; LITERALS[30], [15] and [18] pick the other
     * three. MODE_NONE tells detectMode to go on to its later checks.
     */
    private int detectModeFromSuffix()
    {
        if (source.size() < 2)
        {
            return MODE_NONE;
        }
        if (source.size() > 3)
        {
            return MODE_NONE;
        }
        Element element = source.getElement(0);
        if (!element.getIdentifier().equals(LITERALS[5]))
        {
            return MODE_NONE;
        }
        if (element.getData().charAt(0) != '9')
        {
            return MODE_NONE;
        }
        element = source.getElement(1);
        // First group, leading to MODE_SHORT, MODE_LONG, MODE_FULL or MODE_BLOCK, each encoded by
        // encodeHeader, which parses a third element's data as six digits.
        if (element.getIdentifier().equals(LITERALS[21]) || element.getIdentifier().equals(LITERALS[10]) || element.getIdentifier().equals(LITERALS[22]) || element.getIdentifier().equals(LITERALS[20]) || element.getIdentifier().equals(LITERALS[9]) || element.getIdentifier().equals(LITERALS[25]) || element.getIdentifier().equals(LITERALS[17]) || element.getIdentifier().equals(LITERALS[11]) || element.getIdentifier().equals(LITERALS[27]) || element.getIdentifier().equals(LITERALS[8]))
        {
            if (source.size() != 3)
            {
                return MODE_SHORT;
            }
            Element third = source.getElement(2);
            if (third.getIdentifier().equals(LITERALS[28]))
            {
                return MODE_SHORT;
            }
            if (third.getIdentifier().equals(LITERALS[30]))
            {
                return MODE_LONG;
            }
            if (third.getIdentifier().equals(LITERALS[15]))
            {
                return MODE_FULL;
            }
            if (third.getIdentifier().equals(LITERALS[18]))
            {
                return MODE_BLOCK;
            }
            // With EncoderFlags.shortCircuit false, an unlisted third identifier ends the search
            // here with MODE_NONE, without testing the second group.
            if (!EncoderFlags.shortCircuit)
            {
                return MODE_NONE;
            }
        }
        // Second group, with the same third-element rules, mapping to MODE_MEDIUM, MODE_WIDE,
        // MODE_COMPACT or MODE_FINAL.
        if (element.getIdentifier().equals(LITERALS[16]) || element.getIdentifier().equals(LITERALS[13]) || element.getIdentifier().equals(LITERALS[12]) || element.getIdentifier().equals(LITERALS[1]) || element.getIdentifier().equals(LITERALS[29]) || element.getIdentifier().equals(LITERALS[23]) || element.getIdentifier().equals(LITERALS[14]) || element.getIdentifier().equals(LITERALS[26]) || element.getIdentifier().equals(LITERALS[24]) || element.getIdentifier().equals(LITERALS[19]))
        {
            if (source.size() != 3)
            {
                return MODE_MEDIUM;
            }
            Element third = source.getElement(2);
            if (third.getIdentifier().equals(LITERALS[28]))
            {
                return MODE_MEDIUM;
            }
            if (third.getIdentifier().equals(LITERALS[30]))
            {
                return MODE_WIDE;
            }
            if (third.getIdentifier().equals(LITERALS[15]))
            {
                return MODE_COMPACT;
            }
            if (third.getIdentifier().equals(LITERALS[18]))
            {
                return MODE_FINAL;
            }
        }
        return MODE_NONE;
    }

    /**
     * Encodes character codes in three states that share the bits list, starting in STATE_PRIMARY.
     * Each change of state writes a switch code first: 0000 from digit pairs to alphanumeric, 000
     * from alphanumeric or byte to digits, and 00100 from alphanumeric to byte or from byte to
     * alphanumeric. After the loop, the output is padded to the next multiple of 12 bits, which
     * appendFlag and toCodewords rely on.
     */
    void encodeList(ArrayList arraylist)
    {
        boolean flag = EncoderFlags.shortCircuit;
        // state machine: digit pairs, alphanumeric characters, wide characters
        int i = STATE_PRIMARY;
        int j = 0;
        while (j < arraylist.size())
        {
            if (i == STATE_PRIMARY)
            {
                // A pair needs two items left; a lone final item is handled below.
                if (j < arraylist.size() - 1)
                {
                    int k = ((Integer)arraylist.get(j)).intValue();
                    int i1 = ((Integer)arraylist.get(j + 1)).intValue();
                    if (isDigit(k) && isDigit(i1))
                    {
                        k -= 48;
                        i1 -= 48;
                        // Two digits become one 7-bit value k*11+i1+8: '4','7' give 4*11+7+8 = 59.
                        // Results run from 8 to 116, so none begins with four zero bits, the
                        // pattern written as the switch out of this state.
                        appendBits(k * 11 + i1 + 8, 7);
                        j += 2;
                        if (flag)
                        {
                            i = STATE_SECONDARY;
                            appendBits(0, 4);
                        }
                    } else
                    {
                        // A pair that is not all digits leaves this state without consuming
                        // anything; the same items are then encoded in STATE_SECONDARY.
                        i = STATE_SECONDARY;
                        appendBits(0, 4);
                    }
                    if (!flag)
                    {
                        continue;
                    }
                }
                // With EncoderFlags.shortCircuit false, a single remaining item always causes the
                // 0000 switch, whether or not it is a digit, so it is written in STATE_SECONDARY
                // on the next pass.
                lastCharacter:
                {
                    if (!isDigit(((Integer)arraylist.get(j)).intValue()))
                    {
                        i = STATE_SECONDARY;
                        appendBits(0, 4);
                        if (!flag)
                        {
                            break lastCharacter;
                        }
                    }
                    if (!flag)
                    {
                        i = STATE_SECONDARY;
                        appendBits(0, 4);
                    }
                }
                if (!flag)
                {
                    continue;
                }
            }
            if (i == STATE_SECONDARY)
            {
                int l = ((Integer)arraylist.get(j)).intValue();
                // Checks run in order. A non-alphanumeric code switches to STATE_TERTIARY with
                // 00100; six digits ahead, or exactly four or five digits left to the end, switch
                // to STATE_PRIMARY with 000. The code is written and j advanced only if no switch
                // happens.
                alphanumericStep:
                {
                    if (!isAlphanumeric(l))
                    {
                        i = STATE_TERTIARY;
                        appendBits(4, 5);
                        if (!flag)
                        {
                            break alphanumericStep;
                        }
                    }
                    // Example: for items A,1,2,3,4,5,6 at j=1, j+5 = 6 is below the size 7 and six
                    // digits follow, so 000 is written and the digits are paired.
                    if (j + 5 < arraylist.size() && isDigitRun(arraylist, j, 6))
                    {
                        i = STATE_PRIMARY;
                        appendBits(0, 3);
                        if (!flag)
                        {
                            break alphanumericStep;
                        }
                    }
                    // j+3 == size-1 means exactly four items remain from j; the next test means
                    // exactly five.
                    if (j + 3 == arraylist.size() - 1 && isDigitRun(arraylist, j, 4))
                    {
                        i = STATE_PRIMARY;
                        appendBits(0, 3);
                        if (!flag)
                        {
                            break alphanumericStep;
                        }
                    }
                    if (j + 4 == arraylist.size() - 1 && isDigitRun(arraylist, j, 5))
                    {
                        i = STATE_PRIMARY;
                        appendBits(0, 3);
                        if (flag)
                        {
                            encodeAlphanumeric(l);
                            j++;
                        }
                    } else
                    {
                        encodeAlphanumeric(l);
                        j++;
                    }
                }
                if (!flag)
                {
                    continue;
                }
            }
            if (i != STATE_TERTIARY)
            {
                break;
            }
            int j1 = ((Integer)arraylist.get(j)).intValue();
            // With ten or more items left, it switches to digits when the next four are digits and
            // the next ten alphanumeric, or to alphanumeric when the next ten are. Near the end it
            // tests all remaining items instead, needing four for digits or five for alphanumeric.
            // Otherwise the item is written with encodeByte.
            byteStep:
            {
                // j+9 < size means at least ten items remain from j.
                if (j + 9 < arraylist.size())
                {
                    if (isDigitRun(arraylist, j, 4) && isAlnumRun(arraylist, j, 10))
                    {
                        i = STATE_PRIMARY;
                        appendBits(0, 3);
                        if (!flag)
                        {
                            break byteStep;
                        }
                    }
                    if (isAlnumRun(arraylist, j, 10))
                    {
                        i = STATE_SECONDARY;
                        appendBits(4, 5);
                        if (!flag)
                        {
                            break byteStep;
                        }
                    }
                    encodeByte(j1);
                    j++;
                    if (!flag)
                    {
                        break byteStep;
                    }
                }
                int k1 = arraylist.size() - j;
                if (isAlnumRun(arraylist, j, k1))
                {
                    if (j + 3 < arraylist.size() && isDigitRun(arraylist, j, 4))
                    {
                        i = STATE_PRIMARY;
                        appendBits(0, 3);
                        if (!flag)
                        {
                            break byteStep;
                        }
                    }
                    if (j + 4 < arraylist.size() && isAlnumRun(arraylist, j, k1))
                    {
                        i = STATE_SECONDARY;
                        appendBits(4, 5);
                        if (!flag)
                        {
                            break byteStep;
                        }
                    }
                    encodeByte(j1);
                    j++;
                    if (flag)
                    {
                        encodeByte(j1);
                        j++;
                    }
                } else
                {
                    encodeByte(j1);
                    j++;
                }
            }
            if (flag)
            {
                break;
            }
        }
        // pad up to the next 12-bit boundary
        bits.size();
        // Room left before the next boundary is i2 = 12*ceil(size/12) - size, from 0 to 11; 30
        // bits leave 6.
        int l1 = bits.size() / 12;
        if (bits.size() % 12 != 0)
        {
            l1++;
        }
        int i2 = l1 * 12 - bits.size();
        if (i2 > 0)
        {
            // In STATE_PRIMARY the 0000 switch comes first when it fits. With under four bits of
            // room, only zeros are written and the now negative i2 skips the rest. Example: 11
            // bits of room give 0000, then 00100, then 00.
            if (i == STATE_PRIMARY)
            {
                if (i2 < 4)
                {
                    appendBits(0, i2);
                    i2 = 0;
                    if (flag)
                    {
                        appendBits(0, 4);
                    }
                } else
                {
                    appendBits(0, 4);
                }
                i2 -= 4;
            }
            if (i2 > 0)
            {
                // The rest is filled with whole 00100 codes, then with the leading bits of that
                // code for the remainder: 0, 00, 001 or 0010 for 1 to 4 bits. In STATE_SECONDARY,
                // 6 bits of room give 00100 then 0.
                int j2 = i2 / 5;
                int k2 = i2 % 5;
                for (int l2 = 0; l2 < j2; l2++)
                {
                    appendBits(4, 5);
                    if (flag)
                    {
                        break;
                    }
                }

                switch (k2)
                {
                // A remainder of 0 needs no partial code.
                default:
                    return;

                case 1:
                    appendBits(0, 1);
                    if (!flag)
                    {
                        return;
                    }
                    // fall through

                case 2:
                    appendBits(0, 2);
                    if (!flag)
                    {
                        return;
                    }
                    // fall through

                case 3:
                    appendBits(1, 3);
                    if (!flag)
                    {
                        return;
                    }
                    // fall through

                case 4:
                    appendBits(2, 4);
                    break;
                }
                return;
            }
        }
    }

    /**
     * False for MODE_NONE; otherwise true only for 3 to 21 codewords inclusive, judged from
     * groupCount as set during construction.
     */
    public boolean isValid()
    {
        if (mode == MODE_NONE)
        {
            return false;
        }
        return groupCount >= 3 && groupCount <= 21;
    }

    /**
     * Checks j codes starting at index i; callers keep i+j within the list, since reading past the
     * end throws. A j of 0 gives true.
     */
    boolean isDigitRun(ArrayList arraylist, int i, int j)
    {
        boolean flag = EncoderFlags.shortCircuit;
        for (int k = 0; k < j; k++)
        {
            if (!isDigit(((Integer)arraylist.get(i + k)).intValue()))
            {
                return false;
            }
            if (flag)
            {
                break;
            }
        }

        return true;
    }

    /**
     * ASCII '0' (48) to '9' (57).
     */
    boolean isDigit(int i)
    {
        return i >= 48 && i <= 57;
    }

    /**
     * Same contract as isDigitRun, using isAlphanumeric; callers keep i+j within the list.
     */
    boolean isAlnumRun(ArrayList arraylist, int i, int j)
    {
        boolean flag = EncoderFlags.shortCircuit;
        for (int k = 0; k < j; k++)
        {
            if (!isAlphanumeric(((Integer)arraylist.get(i + k)).intValue()))
            {
                return false;
            }
            if (flag)
            {
                break;
            }
        }

        return true;
    }

    /**
     * Reads the bits in 12-bit groups, most significant first, so each codeword is 0 to 4095:
     * 000000000101 gives 5. It reads groupCount*12 entries, so the bits list must reach a 12-bit
     * boundary. For MODE_NONE it returns an empty array.
     */
    public int[] toCodewords()
    {
        boolean flag = EncoderFlags.shortCircuit;
        int codewords[] = new int[groupCount];
        int i = 0;
        while (i < groupCount)
        {
            codewords[i] = 0;
            for (int j = 0; j < 12; j++)
            {
                codewords[i] *= 2;
                if (((Byte)bits.get(i * 12 + j)).byteValue() != 0)
                {
                    codewords[i]++;
                }
                if (flag)
                {
                    break;
                }
            }

            i++;
            if (flag)
            {
                return codewords;
            }
        }
        return codewords;
    }

    /**
     * The set that encodeAlphanumeric writes: digits, uppercase A to Z, and '*' (42) and ',' '-'
     * '.' '/' (44 to 47); '+' (43) is excluded.
     */
    boolean isAlphanumeric(int i)
    {
        return i >= 48 && i <= 57 || i >= 65 && i <= 90 || i == 42 || i == 44 || i == 45 || i == 46 || i == 47;
    }

    /**
     * Digits take 5 bits with values 5 to 14 ('0' is 48-43 = 5). The rest take 6 bits: 'A' is
     * 65-33 = 32, 'Z' is 57, and '*' to '/' are 58 to 62. Every 6-bit code starts with 1, and no
     * 5-bit code starts with 000 or equals 00100, so the switch codes stay distinct. Codes outside
     * isAlphanumeric write nothing.
     */
    void encodeAlphanumeric(int i)
    {
        boolean flag = EncoderFlags.shortCircuit;
        if (i >= 48 && i <= 57)
        {
            appendBits(i - 43, 5);
            if (!flag)
            {
                return;
            }
        }
        if (i >= 65 && i <= 90)
        {
            appendBits(i - 33, 6);
            if (!flag)
            {
                return;
            }
        }
        if (i == 42)
        {
            appendBits(58, 6);
            if (!flag)
            {
                return;
            }
        }
        if (i == 44)
        {
            appendBits(59, 6);
            if (!flag)
            {
                return;
            }
        }
        if (i == 45)
        {
            appendBits(60, 6);
            if (!flag)
            {
                return;
            }
        }
        if (i == 46)
        {
            appendBits(61, 6);
            if (!flag)
            {
                return;
            }
        }
        if (i == 47)
        {
            appendBits(62, 6);
        }
    }

    /**
     * Digits use the same 5-bit values 5 to 14 as alphanumeric mode. Uppercase letters take 7
     * bits, 64 to 89 via i-1, and lowercase 90 to 115 via i-7. The listed punctuation and space
     * take 8 bits from 232 to 252. Any other code, such as '#' (35), appends nothing.
     */
    void encodeByte(int i)
    {
        boolean flag = EncoderFlags.shortCircuit;
        if (i >= 48 && i <= 57)
        {
            appendBits(i - 43, 5);
            if (!flag)
            {
                return;
            }
        }
        if (i >= 65 && i <= 90)
        {
            appendBits(i - 1, 7);
            if (!flag)
            {
                return;
            }
        }
        if (i >= 97 && i <= 122)
        {
            appendBits(i - 7, 7);
            if (!flag)
            {
                return;
            }
        }
        if (i == 33)
        {
            appendBits(232, 8);
            if (!flag)
            {
                return;
            }
        }
        if (i == 34)
        {
            appendBits(233, 8);
            if (!flag)
            {
                return;
            }
        }
        // Adding 197 maps codes 37 to 47 onto 234 to 244, so '%' (37) gives 234.
        if (i >= 37 && i <= 47)
        {
            appendBits(i + 197, 8);
            if (!flag)
            {
                return;
            }
        }
        if (i == 58)
        {
            appendBits(245, 8);
            if (!flag)
            {
                return;
            }
        }
        if (i == 59)
        {
            appendBits(246, 8);
            if (!flag)
            {
                return;
            }
        }
        if (i == 60)
        {
            appendBits(247, 8);
            if (!flag)
            {
                return;
            }
        }
        if (i == 61)
        {
            appendBits(248, 8);
            if (!flag)
            {
                return;
            }
        }
        if (i == 62)
        {
            appendBits(249, 8);
            if (!flag)
            {
                return;
            }
        }
        if (i == 63)
        {
            appendBits(250, 8);
            if (!flag)
            {
                return;
            }
        }
        if (i == 95)
        {
            appendBits(251, 8);
            if (!flag)
            {
                return;
            }
        }
        if (i == 32)
        {
            appendBits(252, 8);
        }
    }

    /**
     * Runs once at class load, before any constructor, so LITERALS is ready when detectMode runs;
     * decoded has one slot for each of the 42 encoded strings.
     */
    static 
    {
        String encoded[] = {
            "1AB_", "2BB]", "1AC^\u001b", "2I@_", "2I@^", "1A", "2I@]", "2I@\\", "2ABW", "2ABZ",
            "2AB_", "2ABY", "2BB\\", "2BB_", "2BBX", "0E", "2BB^", "2ABX", "0G", "2BBW",
            "2AB]", "2AB^", "2AB\\", "2BB[", "2BBV", "2AB[", "2BBY", "2ABV", "0A", "2BBZ",
            "0C", "1AC^\u001a", "1@", "1AC_\u001b1A", "1AC_\u001a1A", "1AC_\u001a1@", "1AC_\u001b1@", "1AC_\u001b0A", "1AC_\u001b0@", "1AC_\u001a0A",
            "1AC_\u001a0@", "1AB^"
        };
        String decoded[] = new String[42];
        // each character is XORed with a key chosen by its position modulo 5
        for (int i = 0; i < encoded.length; i++)
        {
            char ac[] = encoded[i].toCharArray();
            for (int j = 0; j < ac.length; j++)
            {
                int k;
                // The keys repeat every five characters, so character 5 uses the same key as
                // character 0.
                switch (j % 5)
                {
                case 0:
                    k = 1;
                    break;

                case 1:
                    k = 112;
                    break;

                case 2:
                    k = 114;
                    break;

                case 3:
                    k = 110;
                    break;

                default:
                    k = 43;
                    break;
                }
                ac[j] = (char)(ac[j] ^ k);
            }

            // Interning makes equal strings share one instance, though the class still compares
            // identifiers with equals.
            decoded[i] = (new String(ac)).intern();
        }

        LITERALS = decoded;
    }
}
