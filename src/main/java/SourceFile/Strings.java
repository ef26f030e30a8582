/*
 * Works with digit patterns in which an unescaped '#' stands for one digit and a backslash escapes
 * '#' or itself. splitTokens cuts a pattern into hash runs and literal runs; getPrefix, getSuffix
 * and getCore take the leading literal, trailing literal and middle from those tokens, and most
 * other methods build on them. validatePattern checks an entered pattern, matchesPattern and
 * parseValue turn a pattern into a regex or an integer, and fillHashes and extractGroups put
 * digits into a template and read its groups back for matchesRanges. Every member is static and no
 * mutable state is shared.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class Strings {

    private static final Logger logger = Logger.getLogger( Strings.class.getName());

    /**
     * Cores are classed by whole-string match: ### is hash-only, #,## a comma pattern, #.## a dot
     * pattern; #,#,# or #-# fit none.
     */
    @NonNls
    private static final Pattern hashPattern = Pattern.compile( "#+" );
    @NonNls
    private static final Pattern commaPattern = Pattern.compile( "#+,#+" );
    @NonNls
    private static final Pattern dotPattern = Pattern.compile( "#+\\.#+" );

    /**
     * Returns null when the pattern passes or is null, else the first failed rule as a German
     * message. Lengths count raw text with escape backslashes, so prefix A, core # and suffix \#
     * give 4.
     */
    public static String validatePattern( final String pattern, final int maxLength, final int maxNumWildcards ) {
        if ( pattern == null ) {
            return null;
        }
        final String core = getCore( pattern );
        if ( core == null || core.isEmpty() ) {
            // if core is null, it doesn't have any '#'
            return "Das Zeichen \"#\" muss mindestens einmal vorkommen.";
        } else {
            final String prefix = getPrefix( pattern );
            final String suffix = getSuffix( pattern );
	        // remove the "\\" and "\#" then search for remaining slashes
	        final String checkString = pattern.replaceAll( "\\\\\\\\", "" ).replaceAll( "\\\\#", "" );
            // Backslash pairs are removed before \#, so in \\# the # stays a wildcard; any
            // backslash left precedes some other character.
            if ( checkString.contains( "\\" ) ) {
                return "Das Zeichen \"\\\" darf nur vor einem \"#\" oder einem \"\\\" stehen.";
            } else {
                int length = core.length();
                if ( prefix != null ) {
                    length += prefix.length();
                }
                if ( suffix != null ) {
                    length += suffix.length();
                }
                if ( length > maxLength ) {
                    return "Die Gesamtl\u00E4nge (im Moment " + length + ") darf " + maxLength + " nicht \u00FCberschreiten.";
                }
                // remove escaped #s then count the remaining number of #s
                if ( core.replaceAll( "\\\\#", "" ).replaceAll( "[^#]", "" ).length() > maxNumWildcards ) {
                    return "Das Zeichen \"#\" darf h\u00F6chstens " + maxNumWildcards + " Mal vorkommen.";
                }
            }
        }
        return null;
    }

    /**
     * The core becomes a regex chosen by its shape, the prefix and suffix are cut from s when
     * present, and the rest must match the whole regex.
     */
    public static boolean matchesPattern( String s, String pattern ) {
        if ( pattern == null ) {
            return false;
        }
        if ( Stuff.isEmpty( s, true ) ) {
            // always return true for an empty string.
            return true;
        }
        String core = getCore( pattern );
        String regExp;
        if ( isHashOnly( core ) ) {
            // Only the last # is required: ### becomes \d?\d?\d, accepting 1 to 3 digits.
            regExp = core.replaceAll( "#$", "\\\\d" ).replaceAll( "#", "\\\\d?" );
        } else if ( isCommaPattern( core ) ) {
            // #,## becomes \d?(,\d\d?)?, so 5, 5,2 and 5,25 match while 12,5 does not.
            regExp = core.replaceFirst( ",#", ",\\\\d" ).replaceAll( "#", "\\\\d?" ).replaceFirst( "(,.*)", "($1)?" );
        } else if ( isDotPattern( core ) ) {
	        // Same steps with an escaped dot: #.## becomes \d?(\.\d\d?)?.
	        regExp = core.replaceFirst( "\\.#", "\\\\\\.\\\\d" ).replaceAll( "#", "\\\\d?" ).replaceFirst( "(\\\\\\..*)", "($1)?" );
        } else {
            // Each unescaped # becomes exactly one \d and literal runs are quoted, so ##-###
            // becomes \d\d\Q-\E\d\d\d; a core from getCore ends with a hash run, so no literal is
            // left over.
            StringBuilder regEx = new StringBuilder();
            StringBuilder exact = new StringBuilder();
            boolean escaped = false;
            for ( int i = 0; i < core.length(); i++ ) {
                String c = core.substring( i, i + 1 );
                if ( !escaped && Messages.equalsCollated( c, "#" ) ) {
                    if ( exact.length() > 0 ) {
                        regEx.append( Pattern.quote( exact.toString() ) );
                        exact.setLength( 0 );
                    }
                    regEx.append( "\\d" );
                } else if ( !escaped && Messages.equalsCollated( c, "\\" ) ) {
                    escaped = true;
                } else {
                    exact.append( c );
                    escaped = false;
                }
            }
            regExp = regEx.toString();
        }
        s = stripAffixes( s, pattern );
        return s.matches( regExp );
    }

	/**
	 * Affixes are unescaped and cut only where s starts or ends with them: with pattern EUR ###
	 * both EUR 12 and 12 become 12.
	 */
	private static String stripAffixes( String s, String pattern ) {
		String prefix = unescape( getPrefix( pattern ) );
		String suffix = unescape( getSuffix( pattern ) );
		if ( !Stuff.isEmpty( prefix, true ) && s.startsWith( prefix ) ) {
			s = s.substring( prefix.length() );
		}
		if ( !Stuff.isEmpty( suffix, true ) && s.endsWith( suffix ) ) {
			s = s.substring( 0, s.length() - suffix.length() );
		}
		return s;
	}

	private static boolean isHashOnly( String core ) {
        if ( core == null ) {
            return false;
        }
        return hashPattern.matcher( core ).matches();
    }

    private static boolean isCommaPattern( String core ) {
        if ( core == null ) {
            return false;
        }
        return commaPattern.matcher( core ).matches();
    }

    private static boolean isDotPattern( String core ) {
        if ( core == null ) {
            return false;
        }
        return dotPattern.matcher( core ).matches();
    }

    /**
     * True only for comma or dot cores not touching a dot, comma or digit: #,## is standalone,
     * 1#,## is not.
     */
    public static boolean isStandalonePattern( String value ) {
        if ( Stuff.isEmpty( value, true ) ) {
            return false;
        }
        final String core = getCore( value );
        return !isEmbedded( core, value ) && (isCommaPattern( core ) || isDotPattern( core ));
    }

    private static boolean isEmbedded( String chars, String value ) {
        if ( Stuff.isEmpty( chars, true ) ) {
            return false;
        }
        int idx = value.indexOf( chars );
        if ( idx > 0 ) {
            return value.substring( idx - 1, idx ).matches( "\\.|,|[0-9]" );
        } else if ( idx + chars.length() < value.length() ) {
            return value.substring( idx + chars.length(), idx + chars.length() + 1 ).matches( "\\.|,|[0-9]" );
        } else {
            return false;
        }
    }

    // #,### = 3
    // #,## = 2
    // #,# = 1
    // #,= 0
    // #### = 0
    // ## = 0
    public static int getDecimalPlaces( String pattern ) {
        String core = getCore( pattern );
        if ( isCommaPattern( core ) ) {
            return core.replaceFirst( "#*,", "" ).length();
        }
        if ( isDotPattern( core ) ) {
            return core.replaceFirst( "#*\\.", "" ).length();
        }
        return 0;
    }

	/**
	 * Each hash run becomes a group of spaces and digits of any length and literals are quoted, so
	 * 12-345 against ##-### gives 12 and 345; a non-matching input gives an empty string per
	 * group.
	 */
	public static String[] extractGroups( String s, String wildcardPattern ) {
		int numGroups = 0;
		StringBuilder regExBuilder = new StringBuilder();
		for ( String token : tokenize( wildcardPattern ) ) {
			if ( token.startsWith( "#" ) ) {
				regExBuilder.append( "([ \\d]*)" );
				numGroups++;
			} else {
				regExBuilder.append( Pattern.quote( unescape( token ) ) );
			}
		}
		String regEx = "^" + regExBuilder.toString() + "$";
		Matcher matcher = Pattern.compile( regEx ).matcher( s );
		String[] foundIndices = new String[ numGroups ];
		if ( matcher.find() ) {
			for ( int j = 0; j < numGroups; j++ ) {
				foundIndices[ j ] = matcher.group( ( j + 1 ) );
			}
		} else {
			for ( int j = 0; j < numGroups; j++ ) {
				foundIndices[ j ] = "";
			}
		}
		return foundIndices;
	}

	/**
	 * Blank input counts as 0; comma and dot patterns yield an integer scaled by their decimal
	 * places.
	 */
	public static Integer parseValue( String s, String pattern ) {
		if ( pattern == null ) {
			return null;
		}
		String core = getCore( pattern );
		if ( Stuff.isEmpty( s, true ) ) {
			s = "0";
		}
		s = stripAffixes( s, pattern );
		if ( isHashOnly( core ) && s.matches( "^\\d+$" ) ) {
			return Stuff.parseInteger( s );
		}
		if ( isCommaPattern( core ) ) {
			core = core.replaceAll( "#", "0" );
			if ( !s.contains( "," ) ) {
				s += ",";
			}
			// Digits of s become \d and the shape is searched in the zero-filled core: with core
			// 0,00 and s 5,2 the match 0,0 becomes 5,2, giving 5,20 and 520; s 5 gives 500, while
			// 12,5 finds no match and yields null.
			Matcher matcher = Pattern.compile( "\\Q" + s.replaceAll( "\\d", "\\\\E\\\\d\\\\Q" ) + "\\E" ).matcher( core );
			if ( matcher.find() ) {
				matcher.reset();
				return Stuff.parseInteger( matcher.replaceFirst( s ).replaceFirst( ",", "" ) );
			}
			return null;
		}
		if ( isDotPattern( core ) ) {
			core = core.replaceAll( "#", "0" );
			if ( !s.contains( "." ) ) {
				s += ".";
			}
			Matcher matcher = Pattern.compile( "\\Q" + s.replaceAll( "\\d", "\\\\E\\\\d\\\\Q" ) + "\\E" ).matcher( core );
			if ( matcher.find() ) {
				matcher.reset();
				return Stuff.parseInteger( matcher.replaceFirst( s ).replaceFirst( "\\.", "" ) );
			}
			return null;
		}
		final String applied = applyDigits( s, core );
		return applied == null ? null : Stuff.parseInteger( applied.replaceAll( "[^\\d]", "" ) );
	}

	/**
	 * Returns s unchanged unless e holds a digit. Otherwise s is right-aligned to e and only
	 * characters under an unescaped # are kept: e 1## with s 742 or 42 gives 42.
	 */
	public static String applyDigits( String s, final String e ) {
		if ( ! e.matches( ".*\\d.*" ) )
			return s;
		String elem = e.replaceAll( "\\\\#", "X" ).replaceAll( "\\\\\\\\", "X" );
		int diff = elem.length() - s.length();
		StringBuilder sbNew = new StringBuilder();
		for ( int i = diff; i < elem.length(); i++ ) {
			if ( elem.charAt( i ) == '#' ) {
				sbNew.append( s.charAt( i - diff ) );
			}
		}
		return sbNew.toString();
	}

	/**
	 * pattern has one slash-separated entry per group, each a comma list of numbers or inclusive
	 * start-end ranges; a blank entry accepts anything. s holds only digits: with template ##/####
	 * the value 031999 becomes 03/1999, giving groups 03 and 1999 for entries such as
	 * 1-12/1900-2020.
	 */
	public static boolean matchesRanges( String s, String pattern, String template ) {
		try {
			String[] acceptedRanges = pattern.trim().split( "/" );
			String[] foundIndices;
			if ( template != null ) {
				foundIndices = extractGroups( fillHashes( s, template ), template );
			} else {
				foundIndices = new String[] {s};
			}
			for ( int i = 0; i < acceptedRanges.length; i++ ) {
				if ( !Stuff.isEmpty( acceptedRanges[ i ], true ) ) {
					boolean foundIndex = false;
					String[] ranges = acceptedRanges[ i ].trim().split( "," );
					Integer index = Stuff.parseInteger( foundIndices[ i ].trim() );
					for ( int j = 0; j < ranges.length; j++ ) {
						if ( !Stuff.isEmpty( ranges[ j ], true ) ) {
							if ( MissingValueCodes.isMissingValue( ranges[ j ].trim() ) ) {
								// A missing value code matches only when the whole input equals
								// it, not the extracted group.
								if ( s.equals( ranges[ j ].trim() ) ) { 
									foundIndex = true;
								}
							} else if ( index != null ) {
								String[] startEnd = ranges[ j ].trim().split( "-" );
								Integer start = Integer.parseInt( startEnd[ 0 ].trim() );
								Integer end = startEnd.length < 2 ? null : Integer.parseInt( startEnd[ 1 ].trim() );
								if ( ( end == null && index.equals( start ) )
										|| ( end != null && index >= start && index <= end ) ) {
									foundIndex = true;
								}
							}
						}
					}
					if ( !foundIndex ) {
						return false;
					}
				}
			}
			return true;
		} catch ( NumberFormatException ex ) {
			return false;
		}
	}

	/**
	 * Literal tokens consume nothing from value; hash runs are filled from its right end, padded
	 * with 0 and dropping surplus leading characters: with ##-## the value 7 gives 00-07 and 12345
	 * gives 23-45.
	 */
	public static String fillHashes( String value, String template ) {
		final List<String> split = tokenize( template );
		// fill the hash tokens from the end of the value, padding with '0'
		int valueIndex = value.length();
		for ( int i = split.size() - 1; i >= 0; i-- ) {
			String s = split.get( i );
			StringBuilder inserted;
			if ( s.startsWith( "#" ) ) {
				inserted = new StringBuilder();
				for ( int j = 0; j < s.length(); j++ ) {
					char read;
					if ( valueIndex == 0 ) {
						read = '0';
					} else {
						read = value.charAt( valueIndex-- - 1 );
					}
					inserted.insert( 0, read );
				}
				split.set( i, inserted.toString() );
			} else if ( s.contains( "#" ) ) {
				split.set( i, s.replace( "\\#", "#" ) );
			}
		}
		StringBuilder sb = new StringBuilder();
		for ( String s : split ) {
			sb.append( s );
		}
		return sb.toString();
	}

	/**
	 * Escaped # are literal tokens and not counted: ##-### and ##\#### both give 5.
	 */
	public static int countHashes( String pattern ) {
		List<String> tokens = tokenize( pattern );
		int numHashes = 0;
		for ( String token : tokens ) {
			if ( token.startsWith( "#" ) ) {
				numHashes += token.length() ;
			}
		}
		return numHashes;
	}

	/**
	 * splitTokens builds a fresh list, so removing literal tokens in place affects no other list.
	 */
	public static List<String> getHashTokens( String pattern ) {
		List<String> tokens = tokenize( pattern );
		Iterator<String> iterator = tokens.iterator();
		while ( iterator.hasNext() ) {
			String token = iterator.next();
			if ( !token.startsWith( "#" ) ) {
				iterator.remove();
			}
		}
		return tokens;
	}

	public static List<String> tokenize( String pattern ) {
		return splitTokens( pattern, false, false );
	}

	/**
	 * A backslash stays with the following character in literal text. A##-# splits into A, ##, -,
	 * #; numerate tags runs as ##_1 and #_2, and leadWithEmpty adds an empty string before a
	 * leading hash run and after a trailing one.
	 */
	public static List<String> splitTokens( String pattern, boolean numerate, boolean leadWithEmpty ) {
		List<String> result = new ArrayList<>();
		if ( Stuff.isNullOrEmpty( pattern ) ) {
			return result;
		}
		StringBuilder sb = null;
		StringBuilder hashes = new StringBuilder();
		boolean escaped = false;
		int counter = 1;
		for ( int i = 0; i < pattern.length(); i++ ) {
			String c = pattern.substring( i, i + 1 );
			String pureText = escaped ? "\\" + c : c;
			if ( !escaped && Messages.equalsCollated( c, "#" ) ) {
				if ( sb != null && sb.length() > 0 ) {
					result.add( sb.toString() );
					sb = null;
				}
				hashes.append( c );
			} else if ( !escaped && Messages.equalsCollated( c, "\\" ) ) {
				escaped = true;
			} else {
				if ( hashes.length() > 0 ) {
					if ( numerate ) {
						hashes.append( "_" );
						hashes.append( counter++ );
					}
					if ( leadWithEmpty && result.isEmpty() ) {
						result.add( "" );
					}
					result.add( hashes.toString() );
					hashes = new StringBuilder();
				}
				if ( sb == null ) {
					sb = new StringBuilder();
					sb.append( pureText );
				} else {
					sb.append( pureText );
				}
				escaped = false;
			}
		}
		if ( hashes.length() > 0 ) {
			if ( numerate ) {
				hashes.append( "_" );
				hashes.append( counter );
			}
			if ( leadWithEmpty && result.isEmpty() ) {
				result.add( "" );
			}
			result.add( hashes.toString() );
			if ( leadWithEmpty ) {
				// symmetrize with above statements
				result.add( "" );
			}
		} else if ( sb != null && sb.length() > 0 ) {
			result.add( sb.toString() );
		}
		return result;
	}

	public static String unescape( String s ) {
		if ( s == null ) {
			return null;
		}
		return s.replaceAll( "\\\\#", "#" ).replaceAll( "\\\\\\\\", "\\\\" );
	}

    /**
     * Keeps its escapes, so stripAffixes unescapes it before comparing.
     */
    public static String getPrefix( String pattern ) {
        if ( pattern == null ) {
            return null;
        }
        List<String> tokens = tokenize( pattern );
        if ( tokens.size() < 2 ) {
            return null;
        }
        String firstToken = tokens.get( 0 );
        if ( firstToken.startsWith( "#" ) ) {
            return null;
        }
        return firstToken;
    }

    public static String getSuffix( String pattern ) {
        if ( pattern == null ) {
            return null;
        }
        List<String> tokens = tokenize( pattern );
        if ( tokens.size() < 2 ) {
            return null;
        }
        String lastToken = tokens.get( tokens.size() - 1 );
        if ( lastToken.startsWith( "#" ) ) {
            return null;
        }
        return lastToken;
    }

    /**
     * Keeps hash runs and the literals between them, dropping the outer literals: EUR ##.## netto
     * gives ##.##; null without any hash run.
     */
    @Nullable
    public static String getCore( String pattern ) {
        if ( pattern == null ) {
            return null;
        }
        List<String> tokens = tokenize( pattern );
        StringBuilder core = new StringBuilder();
        for ( int i = 0; i < tokens.size(); i++ ) {
            String token = tokens.get( i );
            if ( token.startsWith( "#" ) || core.length() > 0 && i < tokens.size() - 1 ) {
                core.append( token );
            }
        }
        if ( core.length() == 0 ) {
            return null;
        }
        return core.toString();
    }

    public static double getScale( @Nullable String pattern ) {
        if ( Stuff.isNullOrEmpty( pattern ) || !isStandalonePattern( pattern ) ) {
            return 1d;
        }
	    // For example #,## gives 100.0; the power is cut to int before widening to double.
	    return ( int ) Math.pow( 10, getDecimalPlaces( pattern ) );
    }

	/**
	 * @return the hash runs of the pattern, the groups of digits, e.g. "##" and "###" of "##-###"
	 */
	public static List<String> splitGroups( String pattern ) {
		return getHashTokens( pattern );
	}

	/**
	 * @return the hash runs and literal parts of the pattern, in order, see {@link #tokenize(String)}
	 */
	public static List<String> splitPattern( String pattern ) {
		return tokenize( pattern );
	}

	/**
	 * @return the value put into the pattern's hash runs, see {@link #fillHashes(String, String)}
	 */
	public static String formatWithPattern( String value, String pattern ) {
		return fillHashes( value, pattern );
	}

	/**
	 * @return the literal part of a pattern as shown, without its escapes
	 */
	public static String formatLiteral( String literal ) {
		return unescape( literal );
	}

	/**
	 * @return the input's part for each hash run of the pattern, see {@link #extractGroups(String, String)}
	 */
	public static String[] splitByPattern( String input, String pattern ) {
		return extractGroups( input, pattern );
	}

	/**
	 * Missing values (refusal and the like) have negative answer ids.
	 */
	public static boolean isMissingValue( int answerId ) {
		return answerId < 0;
	}

	/**
	 * @return the variables of the text in order, joined by commas, to compare the texts of two
	 *         languages
	 */
	public static String getPlaceholders( String text ) {
		return String.join( ",", Stuff.findVariables( text ) );
	}
}
