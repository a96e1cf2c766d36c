#!/bin/sh
# Stands in for the LAN between the app and the multi-room hardware: a network namespace holding
# the stand-in device(s), joined to this machine by a veth pair. Needs root and iproute2.
#   testnet.sh start host|mini   (host box at 10.77.0.10; minis at 10.77.0.11 and 10.77.0.12)
#   testnet.sh stop
# Lines written to the FIFO reach the stand-in's stdin: echo "usb in" > /tmp/mrmdev/stdin
set -e
NS=mrmdev HOSTIF=mrm0 NSIF=mrm1 HOSTIP=10.77.0.1 BCAST=10.77.0.255
DIR=$(cd "$(dirname "$0")" && pwd)
RUN=/tmp/mrmdev FIFO=/tmp/mrmdev/stdin LOG=/tmp/mrmdev/device.log PIDFILE=/tmp/mrmdev/pid

# Runs one step of the set-up; a failing step is named, and ends the script.
step() { "$@" || { echo "testnet.sh: failed: $*" >&2; exit 1; }; }

stop() {
    if [ -f $PIDFILE ]; then
        pid=$(cat $PIDFILE)
        kill "$pid" 2>/dev/null || true
        for i in $(seq 25); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
        kill -9 "$pid" 2>/dev/null || true
        rm -f $PIDFILE
    fi
    ip netns del $NS 2>/dev/null || true
    ip link del $HOSTIF 2>/dev/null || true
}

case "$1 $2" in
"start host") IPS="10.77.0.10" ;;
"start mini") IPS="10.77.0.11 10.77.0.12" ;;
"stop ") stop; echo "stopped"; exit 0 ;;
*) echo "usage: $0 start host|mini | stop" >&2; exit 2 ;;
esac

stop
[ -f "$DIR/target/device.jar" ] || step mvn -q -B -f "$DIR" package
step ip netns add $NS
step ip link add $HOSTIF type veth peer name $NSIF netns $NS
step ip addr add $HOSTIP/24 broadcast $BCAST dev $HOSTIF
step ip link set $HOSTIF up
for ip in $IPS; do step ip -n $NS addr add "$ip/24" broadcast $BCAST dev $NSIF; done
step ip -n $NS link set lo up
step ip -n $NS link set $NSIF up

step mkdir -p $RUN
# The last run's log goes too: the stand-in's shell truncates it only some time after the wait
# below has begun, which would take its ready lines for this run's.
rm -f $FIFO $LOG
step mkfifo $FIFO
# Opened read-write, so the stand-in never sees end of input between writers.
nohup ip netns exec $NS java -jar "$DIR/target/device.jar" "$2" $IPS 0<>$FIFO >$LOG 2>&1 &
echo $! > $PIDFILE
for i in $(seq 150); do
    [ "$(grep -c '^ready:' $LOG 2>/dev/null)" = "$(echo $IPS | wc -w)" ] && break
    sleep 0.2
done
grep '^ready:' $LOG || { echo "testnet.sh: failed: stand-in did not start, see $LOG" >&2; cat $LOG >&2; exit 1; }
echo "host side:  $HOSTIP ($HOSTIF)"
echo "device IPs: $IPS (UDP 40188, in namespace $NS)"
echo "broadcast:  $BCAST"
echo "stdin FIFO: $FIFO"
echo "log:        $LOG"
