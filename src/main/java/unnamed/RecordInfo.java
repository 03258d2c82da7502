/*
 * Plain holder for one record's index, timestamp and length.
 */
package unnamed;

final class RecordInfo {

	int index;

	long timestamp;

	int length;

}
